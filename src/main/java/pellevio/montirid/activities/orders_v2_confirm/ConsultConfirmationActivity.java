/*
 * Shows a confirmation screen for a consultation request. It reads category, message, name and
 * phone from the starting intent through SEGUE, then fills the matching text views. It also stamps
 * the current time, weekday and date formatted for LOCALE.INDONESIA. The close button ends the
 * screen through SEGUE.unwindSegue with RESULT.OK, and fonts come from the Calligraphy wrapper
 * applied in attachBaseContext.
 */
package pellevio.montirid.activities.orders_v2_confirm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ConsultConfirmationActivity extends AppCompatActivity {

    private String mCategory;
    private String mMessage;
    private String mName;
    private String mPhoneNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MontirApplication.updateLanguage(this);
        setContentView(R.layout.activity_consult_confirmation);
        setToolbar();
        setCloseButtonClickHandler();
        // getAndSetExtras already fills the category and contact views itself; the two calls after
        // setDateAndTime write the same values again.
        getAndSetExtras();
        setDateAndTime();
        setCategoryView();
        setContactInfoView();
    }

    /**
     * The fields must be filled before setCategoryView and setContactInfoView run, since both skip
     * empty values.
     */
    private void getAndSetExtras() {
        Intent startingIntent = getIntent();
        mCategory = SEGUE.getCategoryName(startingIntent);
        mMessage = SEGUE.getMessage(startingIntent);
        mName = SEGUE.getUserName(startingIntent);
        mPhoneNo = SEGUE.getPhone(startingIntent);

        setCategoryView();
        setContactInfoView();
    }

    private void setToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void setDateAndTime(){
        TextView timeView = (TextView) findViewById(R.id.consult_confirm_time);
        TextView dayView = (TextView) findViewById(R.id.consult_confirm_day);
        TextView dateView = (TextView) findViewById(R.id.consult_confirm_date);

        // One Date instance feeds all three formats so time, weekday and date describe the same
        // moment.
        Date today = new Date();

        if(timeView != null){
            SimpleDateFormat timeSDF = new SimpleDateFormat("HH:mm", LOCALE.INDONESIA);
            timeView.setText(timeSDF.format(today));
        }

        if(dayView != null){
            SimpleDateFormat daySDF = new SimpleDateFormat("EEEE", LOCALE.INDONESIA);
            dayView.setText(daySDF.format(today));
        }

        if(dateView != null){
            // Pattern gives the day without a leading zero, the full month name in the Indonesian
            // locale and a four-digit year.
            SimpleDateFormat dateSDF = new SimpleDateFormat("d MMMM yyyy", LOCALE.INDONESIA);
            dateView.setText(dateSDF.format(today));
        }
    }

    private void setCloseButtonClickHandler(){
        Button closeButton = (Button) findViewById(R.id.consult_confirm_button);
        if(closeButton != null){
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unwinds through SEGUE with RESULT.OK, so the caller receives a success
                    // result.
                    SEGUE.unwindSegue(ConsultConfirmationActivity.this, RESULT.OK);
                }
            });
        }
    }

    private void setCategoryView(){
        TextView categoryView = (TextView) findViewById(R.id.consult_confirm_category);
        TextView messageView = (TextView) findViewById(R.id.consult_confirm_message);

        // A null or empty value leaves the layout's default text in place; a missing view is
        // skipped.
        if(categoryView != null && !TextUtils.isEmpty(mCategory)){
            categoryView.setText(mCategory);
        }

        if(messageView != null && !TextUtils.isEmpty(mMessage)){
            messageView.setText(mMessage);
        }
    }

    private void setContactInfoView() {
        TextView nameView = (TextView) findViewById(R.id.consult_confirm_name);
        TextView phoneView = (TextView) findViewById(R.id.consult_confirm_phone);

        if(nameView != null && !TextUtils.isEmpty(mName)){
            nameView.setText(mName);
        }

        if(phoneView != null && !TextUtils.isEmpty(mPhoneNo)){
            phoneView.setText(mPhoneNo);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
