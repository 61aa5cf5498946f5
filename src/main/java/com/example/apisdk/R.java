package com.example.apisdk;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f0200f4;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f060000;
        public static final int AppTheme = 0x7f060001;
    }
    public static final class string {
        public static final int app_name = 0x7f050000;
        public static final int error_account = 0x7f050004;
        public static final int error_bind_device = 0x7f050008;
        public static final int error_device = 0x7f050007;
        public static final int error_email = 0x7f050003;
        public static final int error_login = 0x7f050005;
        public static final int error_mobile = 0x7f050002;
        public static final int error_old_pwd = 0x7f05000b;
        public static final int error_resetPwd = 0x7f050006;
        public static final int error_unbind_device = 0x7f050009;
        public static final int error_unknow = 0x7f050001;
        public static final int error_upload_file = 0x7f05000a;
        public static final int error_user_token_overdue = 0x7f05000c;
    }
}
