/*
 * Holds the launch settings (action, ua, show, URL, banner text, badges) in one process-wide
 * instance. The six-argument getInstance creates it on the first call only; later calls return the
 * existing one and ignore their arguments. New values therefore take effect only after
 * destroyPersistentData clears it, and the no-argument getInstance throws NullPointerException
 * until creation.
 */
package com.dl.freeappwin;

/**
 * Singleton class for storing data temporarily.
 */
public class persistentData {
	private String _action;
	private String _ua;
	private String _show;
	private String _url;
	private String _bannerText;
	private String _badges;
	
	private persistentData(String action , String ua, String show , String bannerText, String badges , String url){
		_action = action;
		_ua = ua;
		_url = url;
		_show = show;
		_badges = badges;
		_bannerText = bannerText;
	}
	
	private static persistentData instance = null;
	
	
	public static persistentData getInstance(String action , String ua, String show , String bannerText, String badges, String url){
		if(instance == null){
			instance = new persistentData(action, ua,show,bannerText,badges,url);
		}
		return instance;
	}
	
	public static persistentData getInstance() throws NullPointerException{
		if(instance == null){
			throw new NullPointerException("persistentData is not instantiate yet!");
		}
		return instance;
	}
	
	
	public static void destroyPersistentData(){
		if(instance != null){
			try {
				instance.finalize();
			}catch (Throwable e) {
			}
			instance = null;
		}
	}
	
	protected String get_action() {
		return _action;
	}
	
	
	protected String get_ua() {
		return _ua;
	}
	
	
	protected String get_url() {
		return _url;
	}
	
	
	protected String get_show() {
		return _show;
	}
	
	protected String get_bannerText() {
		return _bannerText;
	}
	
	protected String get_badges() {
		return _badges;
	}
	
	
}
