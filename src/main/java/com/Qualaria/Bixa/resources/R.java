package com.Qualaria.Bixa.resources;

/** 
 * 앱에서 사용될 리소스들에 대한 value들을 제공합니다.
 */
public final class R {
    
    private R() {
    }
    
    /**
     * 문자열 리소스에 대한 id를 제공합니다.
     */
    public static final class string {
        public static final int app_name = 0x7f0b001d;
        
        private string() {
        }
    }
    
    /**
     * 각 xml 리소스에 대한 파일명을 제공합니다.
     */
    public static final class layout {
        public static final int notification_layout = 0x7f09002b;
        
        private layout() {
        }
    }
    
    /**
     * Google Play 서비스 버전 값을 제공합니다.
     */
    public static final class integer {
        public static final int google_play_services_version = 0x7f080004;
        
        private integer() {
        }
    }
    
    /**
     * 각 xml 리소스에 대한 id를 제공합니다.
     */
    public static final class id {
        public static final int notification_icon = 0x7f070067;
        public static final int notification_info = 0x7f070068;
        public static final int notification_line1 = 0x7f070069;
        public static final int notification_line3 = 0x7f07006a;
        public static final int notification_progress = 0x7f07006b;
        public static final int notification_right_icon = 0x7f07006d;
        public static final int notification_text = 0x7f07006e;
        public static final int notification_text2 = 0x7f07006f;
        public static final int notification_time = 0x7f070070;
        public static final int notification_title = 0x7f070071;
        public static final int status_bar_latest_event_content = 0x7f070099;
        public static final int time = 0x7f0700a2;
        
        private id() {
        }
    }
    
    public static final class color {
        public static final int notification_template_icon_bg = 0x7f040062;
        public static final int notification_template_icon_low_bg = 0x7f040063;
        
        private color() {
        }
    }
}
