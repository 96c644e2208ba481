package com.seldatia.minnan;

public final class R {
  private R() {}

  public static final class string {
    private string() {}
    public static int app_name = 2131689504;
    public static int app_subtitle = 2131689505;
    public static int login_title = 2131689577;
    public static int login_hint = 2131689572;
    public static int login_phone_hint = 2131689575;
    public static int login_invalid_phone = 2131689573;
    public static int login_button = 2131689570;
    public static int log_none = 2131689566;
    public static int log_count_format = 2131689565;
    public static int login_loading = 2131689574;
    public static int login_success = 2131689576;
    public static int login_failed = 2131689571;
    public static int kb_voice_hold = 2131689560;
    public static int kb_voice_release = 2131689562;
    public static int kb_voice_pull = 2131689561;
    public static int kb_voice_swipe = 2131689563;
    public static int kb_voice_cancel_hint = 2131689559;
    public static int kb_delete = 2131689540;
    public static int kb_clear = 2131689535;
    public static int kb_clear_hint = 2131689536;
    public static int kb_clip_title = 2131689539;
    public static int kb_clip_empty = 2131689537;
    public static int kb_clip_none = 2131689538;
    public static int kb_need_login = 2131689545;
    public static int kb_need_audio_permission = 2131689544;
    public static int kb_login = 2131689542;
    public static int settings_open_ime = 2131689688;
    public static int settings_open_ime_action = 2131689689;
    public static int settings_switch_ime = 2131689690;
    public static int settings_switch_ime_action = 2131689691;
    public static int settings_update = 2131689692;
    public static int settings_upload_log = 2131689693;
    public static int settings_checking = 2131689687;
    public static int update_downloading = 2131689698;
    public static int update_found = 2131689699;
    public static int update_download = 2131689697;
    public static int update_latest = 2131689700;
    public static int log_uploading = 2131689569;
    public static int log_upload_ok = 2131689568;
    public static int log_upload_failed = 2131689567;
    public static int kb_max_time = 2131689543;
    public static int kb_timer_format = 2131689552;
    public static int kb_timer_limit = 2131689553;
    public static int kb_recording = 2131689550;
    public static int kb_voice = 2131689558;
    public static int kb_record_failed = 2131689549;
    public static int kb_cancel_hint = 2131689534;
    public static int kb_cancel_big = 2131689533;
    public static int kb_switch_account = 2131689551;
    public static int kb_logged_in = 2131689541;
    public static int kb_not_logged_in = 2131689546;
    public static int kb_asr_failed = 2131689532;
    public static int kb_recognizing = 2131689547;
    public static int kb_recognizing_wait = 2131689548;
    public static int kb_tts = 2131689555;
    public static int kb_tts_playing = 2131689557;
    public static int kb_tts_failed = 2131689556;
    public static int kb_voice_too_short = 2131689564;
    public static int kb_timer_limit_hint = 2131689554;
    public static int account_apikey = 2131689499;
    public static int account_logout = 2131689500;
    public static int account_logout_confirm = 2131689501;
    public static int account_title = 2131689502;
  }

  public static final class id {
    private id() {}
    public static int cardLogin = 2131230829;
    public static int cardAccount = 2131230827;
    public static int etPhone = 2131230910;
    public static int btnLogin = 2131230819;
    public static int loginBar = 2131230977;
    public static int tvLoginAction = 2131231243;
    public static int tvLoginStatus = 2131231244;
    public static int tvPhone = 2131231245;
    public static int tvApiKey = 2131231238;
    public static int btnLogout = 2131230820;
    public static int cardClip = 2131230828;
    public static int tvClip = 2131231239;
    public static int ivMic = 2131230961;
    public static int ivVolume = 2131230962;
    public static int rowOpenIme = 2131231116;
    public static int rowSwitchIme = 2131231117;
    public static int rowUpdate = 2131231118;
    public static int rowUploadLog = 2131231119;
    public static int tvVersion = 2131231249;
    public static int tvLogTitle = 2131231242;
    public static int tvLogCount = 2131231241;
    public static int ivLog = 2131230960;
    public static int progressMic = 2131231102;
    public static int progressTts = 2131231103;
    public static int tvVoiceHold = 2131231251;
    public static int tvVoiceRelease = 2131231252;
    public static int tvVoiceHint = 2131231250;
    public static int contentNormal = 2131230855;
    public static int contentCancel = 2131230854;
    public static int btnDelete = 2131230818;
    public static int ivWave = 2131230963;
    public static int tvTimer = 2131231246;
    public static int tvTimerLimit = 2131231247;
    public static int wave1 = 2131231267;
    public static int wave2 = 2131231268;
    public static int wave3 = 2131231269;
    public static int wave4 = 2131231270;
    public static int wave5 = 2131231271;
    public static int btnVoice = 2131230822;
    public static int tvTtsLabel = 2131231248;
    public static int ttsLoading = 2131231231;
    public static int ttsWave1 = 2131231233;
    public static int ttsWave2 = 2131231234;
    public static int ttsWave3 = 2131231235;
    public static int ttsWave4 = 2131231236;
    public static int ttsWave5 = 2131231237;
    public static int ttsPlayWave = 2131231232;
    public static int num1 = 2131231057;
    public static int num2 = 2131231058;
    public static int num3 = 2131231059;
    public static int num4 = 2131231060;
    public static int num5 = 2131231061;
    public static int num6 = 2131231062;
    public static int num7 = 2131231063;
    public static int num8 = 2131231064;
    public static int num9 = 2131231065;
    public static int num0 = 2131231056;
    public static int loadingBox = 2131230976;
    public static int tvLoadingText = 2131231240;
    public static int numberPad = 2131231066;
    public static int btnTts = 2131230821;
  }

  public static final class layout {
    private layout() {}
    public static int keyboard_view = 2131427375;
    public static int activity_main = 2131427356;
  }

  public static final class drawable {
    private drawable() {}
    public static int ic_mic_white = 2131165341;
    public static int ic_user = 2131165349;
    public static int ic_delete = 2131165334;
    public static int ic_volume = 2131165350;
    public static int ic_keyboard = 2131165335;
    public static int ic_log = 2131165337;
    public static int ic_refresh = 2131165346;
    public static int ic_switch = 2131165348;
    public static int bg_voice_button = 2131165310;
    public static int bg_voice_cancel = 2131165311;
    public static int bg_input = 2131165309;
    public static int bg_code = 2131165308;
    public static int bg_btn_success = 2131165305;
    public static int bg_card_danger = 2131165306;
    public static int bg_card_white = 2131165307;
  }

  public static final class xml {
    private xml() {}
    public static int file_paths = 2131886080;
    public static int method = 2131886081;
  }

  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 2131558400;
    public static int ic_launcher_foreground = 2131558401;
    public static int ic_launcher_round = 2131558402;
  }

  public static final class style {
    private style() {}
    public static int NumKey = 2131755318;
    public static int Theme_Minnan = 2131755637;
  }

  public static final class color {
    private color() {}
    public static int bg_card = 2131034145;
    public static int bg_input = 2131034146;
    public static int bg_page = 2131034147;
    public static int border = 2131034148;
    public static int danger = 2131034163;
    public static int primary = 2131034868;
    public static int primary_dark = 2131034869;
    public static int success = 2131034884;
    public static int text_placeholder = 2131034891;
    public static int text_primary = 2131034892;
    public static int text_secondary = 2131034893;
    public static int warning = 2131034896;
    public static int white = 2131034897;
    public static int white_60 = 2131034898;
    public static int white_80 = 2131034899;
  }
}
