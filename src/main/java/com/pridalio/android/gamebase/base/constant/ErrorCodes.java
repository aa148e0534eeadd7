/*
 * Integer error-code constants grouped into nested classes by where the error comes from: API,
 * IdP, server and client. Every constant except API_ERROR_NONE carries its own value in its name.
 * The nested classes hold only compile-time constants, so they are read as, for example,
 * ErrorCodes.IdPErrorCodes.IDP_ERROR_38290 without any instance.
 */
package com.pridalio.android.gamebase.base.constant;

public class ErrorCodes {

    public class ApiErrorCodes {
        /**
         * -1 stands for no API error rather than a numbered code.
         */
        public static final int API_ERROR_NONE       = -1;
        public static final int API_ERROR_64206      = 64206;
        public static final int API_ERROR_1000       = 1000;
        public static final int API_ERROR_1001       = 1001;
        public static final int API_ERROR_41750      = 41750;
        public static final int API_ERROR_38500      = 38500;
        public static final int API_ERROR_38501      = 38501;
        public static final int API_ERROR_38502      = 38502;
        
   }

    public class IdPErrorCodes {
        public static final int IDP_ERROR_38290      = 38290;
        public static final int IDP_ERROR_38291      = 38291;
        public static final int IDP_ERROR_38292      = 38292;
        public static final int IDP_ERROR_38293      = 38293;
        public static final int IDP_ERROR_38294      = 38294;
    }

    public class ServerErrorCodes {
        public static final int SERVER_ERROR_38600      = 38600;
        public static final int SERVER_ERROR_38601      = 38601;
   }
    
    public class ClientErrorCodes {
        public static final int CLIENT_ERROR_109001     = 109001;
    }
}
