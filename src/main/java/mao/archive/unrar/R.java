package mao.archive.unrar;

public final class R {

    private R() {
    }

    /**
     * References to {@code <resources>/<string>} section.
     */
    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f120033;
    }
}
