/*
 * Reads two system properties once, when the class loads, into a constant flag that is never
 * refreshed. Both values must match for the flag to be true.
 */
package app.calendar.ical;

import android.os.SystemProperties;

public final class CarrierConfig {


    /** True when ro.config.hw_opta is "111" and ro.config.hw_optb is "392". */
    public static final boolean hwOptEnabled;

    static {
          if ("111".equals(SystemProperties.get("ro.config.hw_opta"))
                   && "392".equals(SystemProperties.get("ro.config.hw_optb"))) {
                hwOptEnabled = true;
          }
          else
            {
                hwOptEnabled = false;
            }
     }
}
