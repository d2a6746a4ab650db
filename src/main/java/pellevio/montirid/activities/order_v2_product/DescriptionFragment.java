/*
 * Shows a product's description in a WebView. The hosting activity passes in the loaded product,
 * and the page is fetched by the product's id.
 */
package pellevio.montirid.activities.order_v2_product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.model.BookingProduct;

public class DescriptionFragment extends Fragment {
    private BookingProduct mProduct;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MontirApplication.updateLanguage(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_description, container, false);

        mWebView = (WebView) view.findViewById(R.id.webview);

        return view;
    }

    /**
     * mWebView is assigned only in onCreateView, so this must be called after the fragment's view
     * exists. JavaScript is switched on before each load, and the product id is appended to a
     * fixed base URL to pick the page.
     */
    public void refreshProduct(BookingProduct product) {
        mProduct = product;

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("https://shop.example/mobile-api/product-description/" + mProduct.id);
    }
}
