/*
 * Declares the string keys passed to message, which takes one of them plus any number of objects
 * and returns an object. They cover scene setup, scores and sharing, friend invites, login state,
 * consent prompts, ad and reward outcomes and mouse clicks; the shown code does not define what
 * each one returns. Several values differ from their constant names, for example ATT_AUTHORIZED
 * carries "att_result" and ENHANCE_AD_COMPLETE carries "enhance_ad_done".
 */
package fsw.input;

public interface ifswMessageReceiver
{
	public static final String INIT_SCENE = "init_scene";
	public static final String GET_SCORES = "get_scores";
	public static final String GET_SCORE_SUBMIT_STATUS_STRING = "get_score_submit_status_string";
	public static final String TOGGLE_DEBUG = "toggle_debug";
	public static final String POST_SCORE = "post_score";
	public static final String SHARE_SCORE = "share_score";
	public static final String GET_PLAYER_SCORES = "get_player_scores";
	public static final String CREATE_SHORTCUT = "create_shortcut";
	public static final String CHALLENGE_FRIENDS = "challenge_friends";
	public static final String INVITE_FRIEND = "invite_friend";
	
	public static final String ENHANCE_MESSAGE = "enhance_message";
	public static final String ATT_AUTHORIZED = "att_result";
	public static final String IS_LOGGED_IN = "is_logged_in";
	public static final String LOG_IN_OUT_CHECK = "log_in_out_check";
	public static final String LOG_IN_OUT_PENDING = "log_in_out_pending";
	public static final String LOG_IN_OUT = "log_in_out";
	public static final String LOG_IN_OUT_RESULT = "log_in_out_result";
	public static final String ENHANCE_SHOW_GDPR_TRUE = "enhance_show_gdpr_true";
	public static final String ENHANCE_SHOW_GDPR_FALSE = "enhance_show_gdpr_false";
	public static final String ENHANCE_AD_COMPLETE = "enhance_ad_done";
	public static final String ENHANCE_REWARD_SUCCESS = "enhance_reward_success";
	public static final String ENHANCE_REWARD_FAILURE = "enhance_reward_failure";

	/**
	 * Unlike the other ENHANCE_ constants, this value has no enhance_ prefix.
	 */
	public static final String ENHANCE_SHOW_INTERSTITIAL = "show_interstitial";

	public static final String MOUSE_CLICK = "mouse_click";

	/**
	 * pObjects carries whatever arguments the given message needs.
	 */
	public Object message( String pMessage, Object... pObjects );
}
