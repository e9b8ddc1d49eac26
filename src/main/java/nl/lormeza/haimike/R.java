package nl.lormeza.haimike;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 0x7f020008;
        private color() {}
    }

    public static final class font {
        public static int figtree_bold = 0x7f050000;
        public static int figtree_medium = 0x7f050001;
        public static int figtree_regular = 0x7f050002;
        public static int figtree_semibold = 0x7f050003;
        private font() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_foreground = 0x7f090001;
        public static int ic_launcher_round = 0x7f090002;
        private mipmap() {}
    }

    public static final class string {
        public static int action_back = 0x7f0a0000;
        public static int app_name = 0x7f0a0002;
        public static int auth_button = 0x7f0a0003;
        public static int auth_loading = 0x7f0a0004;
        public static int auth_subtitle = 0x7f0a0005;
        public static int auth_title = 0x7f0a0006;
        public static int cd_copied = 0x7f0a0007;
        public static int cd_copy = 0x7f0a0008;
        public static int cd_new_recording = 0x7f0a0009;
        public static int cd_share = 0x7f0a000a;
        public static int error_microphone_denied = 0x7f0a0014;
        public static int error_retry = 0x7f0a0015;
        public static int error_settings = 0x7f0a0016;
        public static int error_upload_failed = 0x7f0a0017;
        public static int home_corrections_hint = 0x7f0a001b;
        public static int home_corrections_toggle = 0x7f0a001c;
        public static int home_mode_dictation = 0x7f0a001d;
        public static int home_mode_dictation_hint = 0x7f0a001e;
        public static int home_mode_meeting = 0x7f0a001f;
        public static int home_mode_meeting_hint = 0x7f0a0020;
        public static int home_privacy = 0x7f0a0021;
        public static int home_record_cta = 0x7f0a0022;
        public static int home_upload_cta = 0x7f0a0023;
        public static int meeting_type_brainstorm = 0x7f0a005f;
        public static int meeting_type_client = 0x7f0a0060;
        public static int meeting_type_interview = 0x7f0a0061;
        public static int meeting_type_standup = 0x7f0a0062;
        public static int meeting_type_team = 0x7f0a0063;
        public static int processing_cancel = 0x7f0a0066;
        public static int processing_step_summarize = 0x7f0a0067;
        public static int processing_step_transcribe = 0x7f0a0068;
        public static int processing_step_upload = 0x7f0a0069;
        public static int processing_title = 0x7f0a006a;
        public static int recording_offline = 0x7f0a006d;
        public static int recording_stop = 0x7f0a006e;
        public static int recording_title = 0x7f0a006f;
        public static int result_copied = 0x7f0a0070;
        public static int result_copy = 0x7f0a0071;
        public static int result_new = 0x7f0a0072;
        public static int result_new_recording = 0x7f0a007a;
        public static int result_share = 0x7f0a0073;
        public static int result_tab_summary = 0x7f0a0074;
        public static int result_tab_transcript = 0x7f0a0075;
        public static int result_title = 0x7f0a0076;
        public static int settings_title = 0x7f0a0077;
        public static int settings_transcription_language = 0x7f0a0078;
        public static int settings_transcription_language_hint = 0x7f0a0079;
        public static int sub_cta = 0x7f0a007e;
        public static int sub_required_body = 0x7f0a007f;
        public static int sub_required_title = 0x7f0a0080;
        private string() {}
    }

    public static final class style {
        public static int Theme_HaiMike = 0x7f0b000a;
        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f0d0001;
        private xml() {}
    }
}
