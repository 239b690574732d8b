package app.calendar.ical;

import app.calendar.ical.Ical.IcalParseException;
import app.calendar.ical.Ical.IcalPropertyTable;

/**
 * This interface is used to parse property data to EventInfo.
 */
public interface PropertyParser {


	/**
	 * Parses one property of the table into the event.
     * @param propTable Ics property table.
     * @param eventInfo Event to fill.
     * @param property The name of the property to parse.
	 */
	boolean parseProperty(IcalPropertyTable propTable, EventInfo eventInfo, String property)
            throws IcalParseException;

}
