/*
 * Builds a question tree as one FAQBible through a single fluent chain. Each addCategory call is
 * followed by withTitle and then containingQuestion calls for that group, with withAnswer only
 * after the first two questions. Labels come from string resources resolved through the given
 * Context, while the two answers are literal English text. The chain holds seven categories; the
 * last one, for calling a representative, has a title and no questions.
 */
package pellevio.montirid.data;

import android.content.Context;

import pellevio.montirid.R;
import pellevio.montirid.model.FAQBible;

/**
 * Holds no state; its only member is a static factory.
 */
public class FAQ {

    /**
     * Creates a new FAQBible on every call and caches nothing, so each call resolves the strings
     * again for the current Context and follows its locale for resource text. The two literal
     * answers stay in English whatever the locale. Question counts per category, in chain order,
     * are 16, 5, 5, 5, 3, 4 and 0. The question-not-listed resource appears in the service and
     * payment groups, and the problem-not-listed one in the app and order groups. The
     * representative resource serves both as the last consult question and as the label of the
     * final category.
     */
    public static FAQBible getFaqBible(Context context){

        // The chain reads top to bottom, with each withTitle right after its addCategory and each
        // withAnswer right after its question, so reordering lines changes which entry a call
        // follows.
        return new FAQBible().addCategory(context.getString(R.string.i_have_a_question_regarding_a_service))
                .withTitle(context.getString(R.string.service_faq))

                .containingQuestion(context.getString(R.string.will_the_washer_come_to_my_house))
                .withAnswer("Yes. We do all of our services at customer's location including houses, apartments, and office buildings.")

                .containingQuestion(context.getString(R.string.can_it_be_done_in_an_apartment))
                .withAnswer("Our waterless car wash method doesn't require water and doesn't wet your parking lot. It's suitable for apartments.")

                .containingQuestion(context.getString(R.string.can_you_remove_water_spots))

                .containingQuestion(context.getString(R.string.my_car_is_so_dirty_can_waterless))

                .containingQuestion(context.getString(R.string.do_i_need_to_provide_water_electricity))

                .containingQuestion(context.getString(R.string.is_there_any_delivery_fee))

                .containingQuestion(context.getString(R.string.does_waterless_car_wash_include_tire_cleaning))

                .containingQuestion(context.getString(R.string.can_you_fix_dents))

                .containingQuestion(context.getString(R.string.can_handwax_conceal_scratches))

                .containingQuestion(context.getString(R.string.can_detailing_conceal_scratches))

                .containingQuestion(context.getString(R.string.will_waterless_car_wash_scratch_my_car))

                .containingQuestion(context.getString(R.string.will_vinyl_wrap_leave_mark))

                .containingQuestion(context.getString(R.string.which_package_include_engine_room_detailing))

                .containingQuestion(context.getString(R.string.does_exterior_detailing_cover_head_lamps))

                .containingQuestion(context.getString(R.string.does_nanoceramic_coaring_cover_head_lamps))

                .containingQuestion(context.getString(R.string.my_question_is_not_listed))


                .addCategory(context.getString(R.string.i_have_question_regarding_payment_scheduling))
                .withTitle(context.getString(R.string.payment_scheduling_faq))

                .containingQuestion(context.getString(R.string.can_i_pay_using_credit_card_bank_transfer))

                .containingQuestion(context.getString(R.string.can_schedule_evening))

                .containingQuestion(context.getString(R.string.can_schedule_morning))

                .containingQuestion(context.getString(R.string.why_cant_i_schedule_it_for_today))

                .containingQuestion(context.getString(R.string.my_question_is_not_listed))


                .addCategory(context.getString(R.string.i_have_problem_with_this_app))
                .withTitle(context.getString(R.string.app_faq))

                .containingQuestion(context.getString(R.string.my_area_city_is_not_covered))

                .containingQuestion(context.getString(R.string.my_car_is_not_listed))

                .containingQuestion(context.getString(R.string.i_cant_place_order_because_theres_a_bug))

                .containingQuestion(context.getString(R.string.the_app_crashed))

                .containingQuestion(context.getString(R.string.my_problem_is_not_listed))


                .addCategory(context.getString(R.string.i_have_a_problem_with_an_order))
                .withTitle(context.getString(R.string.problem_with_an_order))

                .containingQuestion(context.getString(R.string.i_need_to_cancel_the_order))

                .containingQuestion(context.getString(R.string.order_status_hasnt_been_updated))

                .containingQuestion(context.getString(R.string.my_car_stopped_working_after_a_treatment))

                .containingQuestion(context.getString(R.string.my_car_got_scratched_damaged_after_a_treatment))

                .containingQuestion(context.getString(R.string.my_problem_is_not_listed))


                .addCategory(context.getString(R.string.i_want_to_consult_montir))
                .withTitle(context.getString(R.string.consult_montir))

                .containingQuestion(context.getString(R.string.my_car_broke_down))

                .containingQuestion(context.getString(R.string.i_dont_know_whats_the_problem))

                .containingQuestion(context.getString(R.string.i_want_to_call_montir_rep))

                .addCategory(context.getString(R.string.i_want_to_become_a_partner))
                .withTitle(context.getString(R.string.become_a_partner))

                .containingQuestion(context.getString(R.string.i_want_to_become_a_washer))

                .containingQuestion(context.getString(R.string.i_want_to_become_a_mechanic))

                .containingQuestion(context.getString(R.string.i_want_to_become_a_vendor))

                .containingQuestion(context.getString(R.string.i_have_a_business_proposal))

                .addCategory(context.getString(R.string.i_want_to_call_montir_rep))
                .withTitle(context.getString(R.string.call_a_montir_rep));
    }
}
