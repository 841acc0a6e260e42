package cn.galvilio.icdevicemanager;

/** 自动生成的资源变量名类 */
public final class R {
    private R() {}

    public static final class string {
        /**
         * 应用名称
         */
        public static final int app_name=2131689501;

        private string() {}
    }
}
