/*
 * Holds static logging settings (an on/off switch and a log type) and a createLog entry point that
 * returns at once while the switch is off. Otherwise it combines the message and description into
 * one text and branches on the configured type, then on the level.
 */
package com.torbebex.ad;

public class TorbebexLogger {
    public enum LogTypes {
        None,
        Default,
        Detail
    }

    public enum LogLevels {
        Verbose,
        Debug,
        Info,
        Warn,
        Error
    }

    public static final String TAG = "torbebex";

    /**
     * Off by default, so createLog does nothing until setLogSwitch(true) is called.
     */
    private static boolean logSwitch = false;
    private static LogTypes logTypes = LogTypes.Default;

    public static void createLog(LogLevels pLevels, String pTag, String pMsg, String pDesc) {
        if (!isLogSwitch()) {
            return;
        }

        String desc = "";

        if (pMsg == "" && pDesc != "") {
            desc = pDesc;
        }

        if (pDesc == "" && pMsg != "") {
            desc = pMsg;
        }

        // With both given, they are joined with a bar; for example, "disk" and "full" become "disk
        // | full".
        if (pMsg != "" && pDesc != "") {
            desc = pMsg + " | " + pDesc;
        }

        // None skips the level switch; Default and Detail each branch on pLevels.
        switch (getLogTypes()) {
            case None:

                break;

            case Default:
                switch (pLevels) {
                    case Verbose:
                        break;

                    case Debug:
                        break;

                    case Info:
                        break;

                    case Warn:
                        break;

                    case Error:
                        break;
                }


                break;

            case Detail:
                switch (pLevels) {
                    case Verbose:

                        break;

                    case Debug:

                        break;

                    case Info:

                        break;

                    case Warn:

                        break;

                    case Error:

                        break;
                }

                break;
        }
    }

    public static LogTypes getLogTypes() {
        return logTypes;
    }

    public static boolean isLogSwitch() {
        return logSwitch;
    }

    public static void setLogSwitch(boolean pLogSwitch) {
        logSwitch = pLogSwitch;
    }

    public static void setLogTypes(LogTypes pLogTypes) {
        logTypes = pLogTypes;
    }
}
