/*
 * Holds four independent static selections: a date slot and a time slot, plus a booking date slot
 * and a booking time slot. Each getter returns whatever its setter last stored, or null before any
 * set. Setting one never clears or checks the others, so any consistency between them is left to
 * callers.
 */
package pellevio.montirid.data;

import pellevio.montirid.model.BookingDateSlot;
import pellevio.montirid.model.BookingTimeSlot;
import pellevio.montirid.model.DateSlot;
import pellevio.montirid.model.TimeSlot;

public class TIMESLOTS {
    private static DateSlot sSelectedDateSlot = null;
    private static TimeSlot sSelectedTimeSlot = null;
    private static BookingDateSlot sSelectedBookingDateSlot = null;
    private static BookingTimeSlot sSelectedBookingTimeSlot = null;

    static public void setSelectedDateSlot(DateSlot dateSlot)  {
        sSelectedDateSlot = dateSlot;
    }

    static public DateSlot getSelectedDateSlot()  {
        return sSelectedDateSlot;
    }

    static public void setSelectedTimeSlot(TimeSlot timeSlot)  {
        sSelectedTimeSlot = timeSlot;
    }

    static public TimeSlot getSelectedTimeSlot()  {
        return sSelectedTimeSlot;
    }

    static public void setSelectedBookingDateSlot(BookingDateSlot dateSlot)  {
        sSelectedBookingDateSlot = dateSlot;
    }

    static public BookingDateSlot getSelectedBookingDateSlot()  {
        return sSelectedBookingDateSlot;
    }

    static public void setSelectedBookingTimeSlot(BookingTimeSlot timeSlot)  {
        sSelectedBookingTimeSlot = timeSlot;
    }

    static public BookingTimeSlot getSelectedBookingTimeSlot()  {
        return sSelectedBookingTimeSlot;
    }
}
