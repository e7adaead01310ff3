/*
 * Answers dictionary requests from other apps through ContentProvider insert calls. Each call
 * carries SDK identity fields, a random value and a token. Only when the token equals an MD5 of a
 * salt, this package's name and the random value is the request routed by its URI path to one
 * handler: word lookup, sound path lookup, playback, adding to a memo category, opening the detail
 * screen, or starting or initializing the app. Results go back inside the returned Uri, as the
 * request Uri plus a slash and a payload (JSON, a file path, "0" or "1"), and null means failure.
 * Memo, VIP and sound permission state lives in MemoDao, FileCache and AccountManager, and
 * playback reports back through the SoundCallback methods.
 */
package cn.telleto.android.digitize.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import cn.telleto.android.digitize.activity.StartActivity;
import cn.telleto.android.digitize.activity.WordDetailActivity;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.db.MemoDbHelper;
import cn.telleto.android.digitize.dictionary.LocalDictSearch;
import cn.telleto.android.digitize.dictionary.LocalFileSearch;
import cn.telleto.android.digitize.dictionary.Word;
import cn.telleto.android.digitize.account.AccountManager;
import cn.telleto.android.digitize.account.MemoDao;
import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.model.UserInfo;
import cn.telleto.android.digitize.service.DigitizeSdkService;
import cn.telleto.android.digitize.stats.AccessLogger;
import cn.telleto.android.digitize.tools.BitmapUtil;
import cn.telleto.android.digitize.tools.SoundCallback;
import cn.telleto.android.digitize.tools.SoundPlayer;
import cn.telleto.android.digitize.tools.StorageUtil;
import cn.telleto.android.digitize.tools.FileUtil;
import cn.telleto.android.digitize.tools.ErrorLogger;
import cn.telleto.android.digitize.tools.AuthConfig;
import cn.telleto.android.digitize.tools.StringUtils;
import cn.telleto.android.digitize.tools.RequestFactory;
import cn.telleto.android.digitize.tools.VersionUtil;
import cn.telleto.android.digitize.tools.FileCache;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements SoundCallback so playSound can pass this provider to SoundPlayer and receive the
 * completion and error events that update play records or delete a failing file.
 */
public class SearchWordContentProvider extends ContentProvider implements SoundCallback {

	/**
	 * Request codes matched from the path under AUTHORITY. The first four are also passed to
	 * logSdkAccess as the request type, while look_detail and open_app are dispatched without an
	 * access record.
	 */
	private static final int ADD_SCB_CODE = 1;
	private static final int SEARCH_WORD_CODE = 2;
	private static final int SEARCH_SOUND_CODE = 3;
	private static final int PLAY_SOUND_CODE = 4;
	private static final int LOOK_DETAIL_CODE = 5;
	private static final int OPEN_APP_CODE = 6;
	
	private static final String AUTHORITY = "cn.telleto.android.digitize.hdlg_999jyjry_12006.contentprovider_searchword";
	
	/**
	 * NO_MATCH makes unknown paths match as -1, which no case in insert handles, so such requests
	 * return null.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static{
		URI_MATCHER.addURI(AUTHORITY, "add_scb", ADD_SCB_CODE);
		URI_MATCHER.addURI(AUTHORITY, "search_word", SEARCH_WORD_CODE);
		URI_MATCHER.addURI(AUTHORITY, "search_sound", SEARCH_SOUND_CODE);
		URI_MATCHER.addURI(AUTHORITY, "play_sound", PLAY_SOUND_CODE);
		URI_MATCHER.addURI(AUTHORITY, "look_detail", LOOK_DETAIL_CODE);
		URI_MATCHER.addURI(AUTHORITY, "open_app", OPEN_APP_CODE);
	}
	
	/**
	 * Caller identity keys. Version, id and device id must be non-empty for insert to proceed,
	 * while the sub id is optional and only written to the access log.
	 */
	public static final String KEY_SDK_VERSION = "haici_sdk_version";
	public static final String KEY_SDK_ID = "haici_sdk_id";
	public static final String KEY_SDK_DEVICE_ID = "haici_sdk_deviceId";
	public static final String KEY_SDK_SUB_ID = "haici_sdk_sub_id";
	
	/**
	 * The token must equal md5(TOKEN_SALT + this package name + random), so a caller that knows
	 * the salt can send a different random value per request.
	 */
	public static final String KEY_SEARCH_TOKEN = "search_token";
	public static final String KEY_SEARCH_RANDOM = "search_random";
	
	/**
	 * Values for KEY_OPEN_APP_TYPE read by openApp. A missing or unreadable value is treated as
	 * OPEN_APP_TYPE_INIT.
	 */
	public static final String KEY_OPEN_APP_TYPE = "open_app_type";
	public static final int OPEN_APP_TYPE_START = 1;
	public static final int OPEN_APP_TYPE_INIT = 2;
	
	private static final String TAG = "SearchWordContentProvider";
	
	private static final String TOKEN_SALT = "TOKEN_SALT_PLACEHOLDER";
	
	private static final String KEY_UWID = "search_uwid";
	private static final String KEY_SEARCH_KEY = "search_key";
	private static final String KEY_FOR_IMG = "search_for_img";
	private static final String KEY_IN_SCB = "search_in_scb";
	private static final String KEY_SCODE = "search_scode";
	private static final String KEY_SOUND_FILE_PATH = "sound_file_path";
	
	/**
	 * Image rendering options read only by renderDefinitionImage. The width is required, and every
	 * other option falls back to a default.
	 */
	private static final String KEY_DEFINE_WIDTH = "search_define_width";
	private static final String KEY_DEFINE_TEXT_SIZE = "search_define_text_size";
	private static final String KEY_DEFINE_TEXT_COLOR = "search_define_text_color";
	private static final String KEY_DEFINE_TEXT_LINE_SPACE = "search_define_text_line_space";
	
	/**
	 * Truncation bounds passed to truncateDefinition, defaulting to 2 and 5 when absent.
	 */
	private static final String KEY_DEFINE_LENGTH_MIN = "search_define_length_min";
	private static final String KEY_DEFINE_LENGTH_MAX = "search_define_length_max";
	
	/**
	 * String flags. getSoundUri also returns VALUE_NO as the path to signal that the user has no
	 * sound permission.
	 */
	private static final String VALUE_NO = "0";
	private static final String VALUE_YES = "1";
	
	/**
	 * Filled in onCreate and used in log lines and in the JSON reply. buildWordJson reloads either
	 * one if it is still empty.
	 */
	private String packageName = null;
	private String appName = null;
	
	@Override
	public boolean onCreate() {
		packageName = this.getContext().getPackageName();
		appName = this.getContext().getResources().getString(R.string.app_name);
		return false;
	}

	/**
	 * Queries are not served, and every request goes through insert instead.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		
		// Runs before any validation, so even rejected requests start the SDK init thread when no
		// init parameter exists yet.
		ensureSdkInitialized();
		
		if(null == uri || null == values){
			ErrorLogger.log(TAG, appName + ": 请求参数为空");
		} else {
			// 获取请求参数
			String sdkVersion = values.getAsString(KEY_SDK_VERSION);
			String sdkId = values.getAsString(KEY_SDK_ID);
			String sdkSubId = values.getAsString(KEY_SDK_SUB_ID);
			String sdkDeviceId = values.getAsString(KEY_SDK_DEVICE_ID);
			String token = values.getAsString(KEY_SEARCH_TOKEN);
			String random = values.getAsString(KEY_SEARCH_RANDOM);
			if(StringUtils.isEmpty(sdkVersion) || StringUtils.isEmpty(sdkId) || StringUtils.isEmpty(sdkDeviceId)
					|| StringUtils.isEmpty(token) || StringUtils.isEmpty(random)){
				ErrorLogger.log(TAG, appName + ": 请求参数错误");
			} else {
				// 验证请求参数
				String localToken = md5(TOKEN_SALT + this.getContext().getPackageName() + random);
				if(!token.equals(localToken)){
					ErrorLogger.log(TAG, appName + ": 请求token校验失败");
				} else {
					
					// Started for every request that passed the token check, before dispatch, so
					// the service runs even when the handler later fails.
					startSdkService();
					
					switch (URI_MATCHER.match(uri)) {
					case ADD_SCB_CODE:
						// 添加生词本
						logSdkAccess(sdkVersion, sdkId, sdkSubId, sdkDeviceId, ADD_SCB_CODE);
						result = addToMemo(uri, values);
						break;
					case SEARCH_WORD_CODE:
						// 查词
						logSdkAccess(sdkVersion, sdkId, sdkSubId, sdkDeviceId, SEARCH_WORD_CODE);
						result = searchWord(uri, values);
						break;
					case SEARCH_SOUND_CODE:
						// 获取发音路径
						logSdkAccess(sdkVersion, sdkId, sdkSubId, sdkDeviceId, SEARCH_SOUND_CODE);
						result = getSoundUri(uri, values);
						break;
					case PLAY_SOUND_CODE:
						// 播放单词发音
						logSdkAccess(sdkVersion, sdkId, sdkSubId, sdkDeviceId, PLAY_SOUND_CODE);
						result = playSound(uri, values);
						break;
					case LOOK_DETAIL_CODE:
						// 查看单词详细释义
						result = lookDetail(uri, values);
						break;
					case OPEN_APP_CODE:
						result = openApp(uri, values);
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 查词
	 */
	private Uri searchWord(Uri uri, ContentValues values){
		Uri result = null;
		ErrorLogger.log(TAG, appName + " - 查词: uri = " + uri.toString());
		
		// 重新加载词典数据
		LocalDictSearch.getInstance().reloadLocalDict();
		
		String key = values.getAsString(KEY_SEARCH_KEY);
		ErrorLogger.log(TAG, "search_key = " + key);
		
		if(StringUtils.isEmpty(key)){
			ErrorLogger.log(TAG, "search_key 为空");
		} else {
			String json = buildWordJson(key, values);
			if(StringUtils.isEmpty(json)){
				ErrorLogger.log(TAG, "查词失败");
			} else {
				ErrorLogger.log(TAG, "查词成功");
				// The JSON is appended as raw text to the Uri string, so the caller must read
				// everything after the request path to recover it.
				result = Uri.parse(uri.toString() + "/" + json);
			}
		}
		return result;
	}
	
	/**
	 * Returns JSON only when the key finds a word with both a uwid and a definition, and null in
	 * every other case. Request options are parsed with defaults before the JSON object is built.
	 */
	private String buildWordJson(String key, ContentValues values){
		String result = null;
		
		Word word = LocalDictSearch.getInstance().searchByKey(key);
		if(null == word){
			ErrorLogger.log(TAG, "词库查词失败");
		} else {
			String uwid = word.getUwid();
			if(StringUtils.isEmpty(uwid)){
				ErrorLogger.log(TAG, "查词uwid不存在");
			} else {
				
				// 获取裁剪参数
				int minLength = 2;
				// getAsInteger returns null when the key is absent or not convertible, and
				// unboxing that null throws. The catch then restores the default, for example min
				// 2 when KEY_DEFINE_LENGTH_MIN is missing.
				int maxLength = 5;
				try {
					minLength = values.getAsInteger(KEY_DEFINE_LENGTH_MIN);
				} catch(Exception ex){
					ErrorLogger.logException(TAG, ex);
					ErrorLogger.log(TAG, "无权限时，获得最短释义失败");
					minLength = 2;
				}
				
				try {
					maxLength = values.getAsInteger(KEY_DEFINE_LENGTH_MAX);
				} catch(Exception ex){
					ErrorLogger.logException(TAG, ex);
					ErrorLogger.log(TAG, "无权限时，获得最长释义失败");
					maxLength = 5;
				}
				
				// 生词本状态，默认不在生词本中
				String inScb = null;
				// A missing or empty flag becomes "0", which means memo membership is not
				// reported.
				try {
					String tempInScb = values.getAsString(KEY_IN_SCB);
					if(StringUtils.isEmpty(tempInScb)){
						inScb = VALUE_NO;
					} else {
						inScb = tempInScb;
					}
				} catch(Exception ex){
					ErrorLogger.logException(TAG, ex);
					inScb = VALUE_NO;
				}
				
				// 是否转换为图片
				boolean toImage = false;
				
				// An absent flag gives a null Boolean whose unboxing throws, so image mode
				// defaults to off.
				try {
					Boolean temp = values.getAsBoolean(KEY_FOR_IMG);
					toImage = temp.booleanValue();
				} catch(Exception ex){
					ErrorLogger.logException(TAG, ex);
					// 默认不转换
					toImage = false;
				}
				
				ErrorLogger.log(TAG, "search_for_img = " + toImage);
				ErrorLogger.log(TAG, "search_in_scb = " + inScb);
				ErrorLogger.log(TAG, "minLength = " + minLength);
				ErrorLogger.log(TAG, "maxLength = " + maxLength);
			
				String scode = word.getScode();
				
				String definition = word.getDefine();
				if(StringUtils.isEmpty(definition)){
					ErrorLogger.log(TAG, "查词define不存在");
				} else {
					
					try {
						JSONObject jsonObj = new JSONObject();
						
						jsonObj.put("uwid", uwid);
						jsonObj.put("key", key);
						
						// 释义：非图片模式且释义无需渲染为图片时，使用文本
						if((!StringUtils.needsImageRendering(definition)) && !toImage){
							// Text is used when the definition does not need image rendering and
							// the caller did not ask for an image. "def" is an array holding one
							// string.
							JSONArray defJsonArray = new JSONArray();
							defJsonArray.put(truncateDefinition(definition, true, minLength, maxLength));
							jsonObj.put("def", defJsonArray);
							ErrorLogger.log(TAG, "释义使用文本");
						} else {
							// Image mode falls back to the same text array whenever rendering
							// yields null, for example when no width was supplied.
							String imgData = renderDefinitionImage(definition, true, minLength, maxLength, values);
							if(StringUtils.isEmpty(imgData)){
								JSONArray defJsonArray = new JSONArray();
								defJsonArray.put(truncateDefinition(definition, true, minLength, maxLength));
								jsonObj.put("def", defJsonArray);
								ErrorLogger.log(TAG, "释义使用文本");
							} else {
								jsonObj.put("define_image", imgData);
								ErrorLogger.log(TAG, "释义使用图片");
							}
						}
						
						// The scode is written only when present. getSoundUri later requires it
						// along with uwid and key.
						if(!StringUtils.isEmpty(scode)){
							jsonObj.put("scode", scode);
						}
						
						// 包名
						if(StringUtils.isEmpty(this.packageName)){
							this.packageName = this.getContext().getPackageName();
						}
						jsonObj.put("package_name", packageName);
						
						// app名称
						if(StringUtils.isEmpty(this.appName)){
							this.appName = this.getContext().getResources().getString(R.string.app_name);
						}
						jsonObj.put("app_name", appName);
						
						// 授权状态
						jsonObj.put("authority", "1");
						
						// 生词本类型
						if(inScb.equals(VALUE_NO)){
							// With in_scb "0" the reply carries not_scb=1 and the memo table is
							// not read. Otherwise add_scb is "1" or "0" according to whether the
							// word is already in the memo.
							jsonObj.put("not_scb", "1");
						} else {
							if(isWordInMemo(uwid)){
								jsonObj.put("add_scb", "1");
							} else {
								jsonObj.put("add_scb", "0");
							}
						}
						
						result = jsonObj.toString();
						
					} catch(Exception ex){
						ErrorLogger.logException(TAG, ex);
						result = null;
						ErrorLogger.log(TAG, "查词发生异常");
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Anonymous users are checked under auth "0", the same auth addToMemo uses for them.
	 */
	private boolean isWordInMemo(String uwid){
		UserInfo user = AccountManager.getLoginUser();
		String auth = "0";
		if(user != null)
			auth = user.auth;
		return MemoDao.isWordInMemo(uwid , auth);
	}
	
	/**
	 * 裁剪短释义，并渲染为图片
	 * 
	 * @param definition			原始释义
	 * @param keepOriginal			为true时保留原始释义，不裁剪
	 * @param minLength				最短长度
	 * @param maxLength				最大长度
	 * @param values				请求参数，如请求参数为空，可使用默认参数
	 * @return						释义图片base 64字符串；如返回null时，需要使用文本作为释义
	 */
	private String renderDefinitionImage(String definition, boolean keepOriginal,
			int minLength, int maxLength, ContentValues values){
		// Returns Base64 PNG-or-other bytes from BitmapUtil, or null. A missing width returns null
		// at once, so the caller uses text.
		String result = null;
		String truncatedDef = null;
		int width = 0;
		// The initial textColor is a resource id, not a color. It is always replaced either by the
		// parsed color or by the resolved base_black color.
		int textSize = 14;
		int textColor = R.color.base_black;
		int lineSpace = 12;
		
		try {
			width = values.getAsInteger(KEY_DEFINE_WIDTH);
		} catch(Exception ex){
			ErrorLogger.logException(TAG, ex);
			ErrorLogger.log(TAG, "查词有关图片的参数错误");
			
			if(StringUtils.isEmpty(result)){
				// 图片为空，不渲染图片
				result = null;
				ErrorLogger.log(TAG, "生成图片失败");
			}
			return result;
		}
		
		try {
			textSize = values.getAsInteger(KEY_DEFINE_TEXT_SIZE);
		} catch(Exception ex){
			ErrorLogger.logException(TAG, ex);
			ErrorLogger.log(TAG, "获取字体大小失败，使用默认字体大小");
			textSize = 14;
		}
		
		try {
			// Color.parseColor accepts forms such as "#RRGGBB" and throws on null or bad input,
			// which selects the base_black resource color.
			textColor = Color.parseColor(values.getAsString(KEY_DEFINE_TEXT_COLOR));
		} catch(Exception ex){
			ErrorLogger.logException(TAG, ex);
			ErrorLogger.log(TAG, "获取字体颜色失败，使用默认字体颜色");
			textColor = getContext().getResources().getColor(R.color.base_black);
		}
		
		try {
			lineSpace = values.getAsInteger(KEY_DEFINE_TEXT_LINE_SPACE);
		} catch(Exception ex){
			ErrorLogger.logException(TAG, ex);
			ErrorLogger.log(TAG, "获取文字行间距失败，使用默认文字行间距");
			lineSpace = 12;
		}
		ErrorLogger.log(TAG, "视图宽度：" + width);
		ErrorLogger.log(TAG, "文本字体大小：" + textSize);
		ErrorLogger.log(TAG, "文本字体颜色：" + textColor);
		ErrorLogger.log(TAG, "文本行间距：" + lineSpace);
		
		// 裁剪短释义
		truncatedDef = truncateDefinition(definition, keepOriginal, minLength, maxLength);
		
		// 渲染释义图片
		TextView definitionView = new TextView(getContext());
		definitionView.setWidth(width);
		// The single-argument setTextSize interprets the value in scaled pixels, while lineSpace
		// is added as extra pixels between lines.
		definitionView.setTextSize(textSize);
		definitionView.setTextColor(textColor);
		definitionView.setLineSpacing(lineSpace, 1.0f);
		definitionView.setTypeface(DigitizeApplication.getInstance().getTypeface());
		// The definition is parsed as HTML, so markup such as bold tags is styled in the image
		// rather than shown as text.
		definitionView.setText(Html.fromHtml(truncatedDef));
		
		try {
			// The bitmap is the view's drawing cache. It is encoded with Base64.DEFAULT, which
			// inserts line breaks, and then recycled because only the encoded string is kept.
			Bitmap bmp = renderViewToBitmap(definitionView);
			if(null != bmp){
				// 将bitmap转换为base64编码
				
				byte[] imageBytes = BitmapUtil.toBytes(bmp);
				if(null != imageBytes && imageBytes.length > 0){
					result = Base64.encodeToString(imageBytes, Base64.DEFAULT);
				}
				
				if(null != bmp && !bmp.isRecycled()){
					bmp.recycle();
				}
			} 
		} catch(Exception ex){
			ErrorLogger.logException(TAG, ex);
		}
		
		if(StringUtils.isEmpty(result)){
			// 图片为空，不渲染图片
			result = null;
			ErrorLogger.log(TAG, "生成图片失败");
		}
		return result;
	}
	
	/**
	 * 裁剪短释义
	 * @param definition			原始短释义
	 * @param keepOriginal			为true时直接返回原始短释义
	 * @param minLength				短释义最少保留长度
	 * @param maxLength				短释义最多保留长度
	 * @return						裁剪后的短释义
	 */
	private String truncateDefinition(String definition, boolean keepOriginal,
			int minLength, int maxLength){
		// With keepOriginal true the definition is returned unchanged, and every caller in this
		// class passes true. The other branch strips tags and then cuts the text.
		String result = null;
		
		String temp = definition;
		if(keepOriginal){
			result = temp;
		} else {
			
			// 过滤掉html标签
			temp = temp.replaceAll("<[^>].*?>", "");
			
			// 计算定义长度
			int defLength = temp.length();
			
			// After tag stripping, "<b>abcdefg</b>" with min 2 and max 5 has length 7, which is
			// over max, and gives "abcde......". Length 3 gives "ab......". Length 1 is shorter
			// than min and stays as is.
			if(defLength >= minLength && defLength <= maxLength){
				temp = temp.substring(0, minLength) + "......";
			} else if(defLength > maxLength){
				temp = temp.substring(0, maxLength) + "......";
			}
			result = temp;
		}
		
		return result;
	}
	
	/**
	 * Convert a view to bitmap
	 */
	public Bitmap renderViewToBitmap(View view){
		// The drawing cache must be enabled before buildDrawingCache, or getDrawingCache returns
		// nothing to copy.
		view.setDrawingCacheEnabled(true);

        // Unspecified specs let the height grow to fit every wrapped line, while setWidth in the
        // caller fixes the width. layout then places the view at that measured size so it can
        // draw.
        view.measure(
        	View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
        	View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        
        return bitmap;
	}
	
	/**
	 * 获取发音绝对路径
	 */
	private Uri getSoundUri(Uri uri, ContentValues values){
		// Returns the request Uri plus a local file path, plus "0" when there is no sound
		// permission, or null when parameters are missing or no file could be found or fetched.
		Uri result = null;
		ErrorLogger.log(TAG, appName + " - 发音: uri = " + uri.toString());
		
		String uwid = values.getAsString(KEY_UWID);
		String key = values.getAsString(KEY_SEARCH_KEY);
		String scode = values.getAsString(KEY_SCODE);
		if(StringUtils.isEmpty(uwid) || StringUtils.isEmpty(key) || StringUtils.isEmpty(scode)){
			// 参数为空
			return result;
		}
		
		// Sound file name and URL are read by uwid, and the helper is closed before any file
		// search or download starts.
		MemoDbHelper dbHelper = new MemoDbHelper(getContext());
		dbHelper.query(uwid);
		
		// 发音文件信息
		String soundFileName = dbHelper.getSoundFileName();
		String soundFileUrl = dbHelper.getSoundUrl();
		dbHelper.close();
		
		// 返回结果参数
		String filePath = null;
		
		// With permission, a packaged sound file is tried first when LocalFileSearch supports the
		// sound type, and the network download is used only when that yields no path.
		if(isSoundCached(soundFileName)){
			// 有发音权限
			if(LocalFileSearch.getInstance().isSupportByType(StorageUtil.getSoundFileType())){
				filePath = LocalFileSearch.getInstance().searchForFilePath(StorageUtil.getSoundFileType(), soundFileName);
			} 
			
			if(StringUtils.isEmpty(filePath)){
				// 本地没有找到，从网络获取
				ErrorLogger.log(TAG, appName + "- 网络发音");
				filePath = getSoundPath(soundFileUrl, soundFileName);
			} else {
				ErrorLogger.log(TAG, appName + "- 缓存发音");
			}
			
			// An empty path is turned into null so it ends in a null result rather than a Uri
			// ending in a bare slash.
			if(StringUtils.isEmpty(filePath)){
				filePath = null;
			}
		} else {
			// 无发音权限
			ErrorLogger.log(TAG, appName + "- 无发音权限");
			filePath = VALUE_NO;
		}
		
		if(null == filePath){
			return result;
		} else {
			result = Uri.parse(uri.toString() + "/" + filePath);
		}
		
		return result;
	}
	
	/**
	 * 获取发音文件完整路径
	 * 
	 * @param fileUrl				原始url
	 * @param fileName				文件名
	 * @return						完整路径
	 */
	private String getSoundPath(String fileUrl, String fileName){
		// The file name is appended directly to the cache directory, so the directory string must
		// end with a separator. The download target and URL use the same file name.
		String result = null;
		String cachePath = FileUtil.getSoundCacheDir();
		if(null == cachePath){
			result = null;
		} else {
			cachePath = cachePath + fileName;
			String tempFileUrl = RequestFactory.buildSoundUrl(fileUrl, fileName);
			result = FileUtil.download(tempFileUrl, cachePath);
		}
		return result;
	}
	
	/**
	 * 添加到生词本
	 */
	private Uri addToMemo(Uri uri, ContentValues values){
		// Returns the request Uri plus "1" when the word is added or already present, plus "0"
		// when the memo limit blocks it. It returns null for an unknown uwid, when no category is
		// available, or when the insert fails.
		Uri result = null;
		
		ErrorLogger.log(TAG, appName + " - 添加单词到生词本: uri = " + uri.toString());
		
		String uwid = values.getAsString(KEY_UWID);
		
		Word word = LocalDictSearch.getInstance().searchByUwid(uwid);
		if(null == word){
			// uwid不正确
			return result;
		}
		
		String retValue = null;
		// When it allows a new word, canAddToMemo records the word and increments the memo count
		// before the category and insert steps below run.
		boolean canAdd = canAddToMemo(uwid);
		
		if(!canAdd){
			retValue = "0";
		} else {
			// 获取生词本分类
			UserInfo user = AccountManager.getLoginUser();
			String auth = null;
			if(null != user){
				auth = user.auth;
			}
			List<MemoCategory> data = null;
			MemoCategory scb = null;
			
			// Users without auth are stored under auth "0" and read the default category list,
			// while logged-in users read their own categories.
			if(StringUtils.isEmpty(auth)){
				auth = "0";
				data = MemoDao.getDefaultCategories();
			} else {
				data = MemoDao.getCategories(auth, false, false);
			}
			
			// With no categories, a first category with a fixed name is created, unless one with
			// that name already exists, in which case scb stays null and the request returns null.
			if(null == data || data.size() == 0){
				if(MemoDao.isCategoryExist(auth, "生词本1")){
					// 同名生词本已存在，添加失败
				} else {
					// Ids come from a counter in AuthConfig that is stepped down only after a
					// successful add. For example, id 7 is used, and the next id becomes 6.
					int catId = AuthConfig.getInstance().getNextCategoryId();
					scb = new MemoCategory();
					scb.setCategoryID(catId);
					scb.setCategoryName("生词本1");
					scb.setAuth(String.valueOf(auth));
					scb.setVersion("0");
					scb.setTime(StringUtils.currentTime());
					scb.setWordCount(0);
					scb.setAddCount(0);
					scb.setStat(1);
					// The table name includes the current time in milliseconds so each created
					// category gets its own table.
					scb.setTableName("scb" + System.currentTimeMillis());
					// 自动添加第一个生词本
					boolean added = MemoDao.addCategory(scb);
					if(added){
						AuthConfig.getInstance().setNextCategoryId(catId - 1);
					} else {
						scb = null;
					}
				}
			} else {
				// When categories exist, the first one in the list receives the word.
				scb = data.get(0);
			}
			
			if(null == scb){
				// 生词本不存在
				return result;
			}
			
			// 判断当前单词是否存在生词本
			if(MemoDao.isWordInCategory(scb.getTableName(), word.getUwid())){
				retValue = "1";
			} else {
				// The new item copies the category's auth and id, and its add time equals its
				// update time, so both show the same moment.
				MemoItem memoItem = word.convertToMemoItem();
				memoItem.setFamiliar(1);
				memoItem.setUpdateTime(StringUtils.currentTime());
				memoItem.setAddTime(memoItem.getUpdateTime());
				memoItem.setStat(1);
				memoItem.setAuth(scb.getAuth());
				memoItem.setCategoryID(scb.getCategoryID());
				// 插入生词本
				boolean insertResult = MemoDao.addMemoItem(memoItem, scb.getTableName());
				if(insertResult){
					retValue = "1";
				} else {
					retValue = null;
				}
			}
		}
		
		if(null == retValue){
			// 添加生词本失败
			return result;
		} else {
			result = Uri.parse(uri.toString() + "/" + retValue);
		}
		
		return result;
	}
	
	/**
	 * 判断词条是否可以添加到生词本
	 * 
	 * @param uwid				词条uwid
	 * @return					是否能够添加到生词本中
	 */
	private boolean canAddToMemo(String uwid){
		// A word already recorded is allowed without counting it again. A new word is allowed for
		// VIP users or while FileCache reports the limit not reached, and then it is counted and
		// recorded.
		boolean result = true;
		
		boolean isVip = isVip();
		
		// 检测单词是否已经记录过
		result = MemoDao.isWordRecorded(uwid);
		
		// 已记录过，可以添加
		if(!result){
			// 未记录过，则需要校验权限
			
			if(isVip){
				// Vip用户可以添加
				result = true;
			} else {
				// 非Vip用户，未达到上限时可以添加
				result = !FileCache.isMemoLimitReached();
			}
							
			if(result){
				// 添加生词本中的计数
				FileCache.increaseMemoCount();
				MemoDao.recordWord(uwid);
			}
		}
		
		return result;
	}
	
	/**
	 * 发音文件是否有权限
	 * @param filePath				发音文件名
	 * @return						true - 有权限；false - 无权限
	 */
	private boolean isSoundCached(String filePath){
		// Passes the VIP state and the sound file name to FileCache, which decides whether this
		// file may be used.
		boolean result = false;
		result = FileCache.hasSoundPermission(isVip(), filePath);
		return result;
	}
	
	/**
	 * 是否为Vip用户
	 */
	private boolean isVip(){
		// A user counts as VIP when the logged-in user has vipState 1 or when any non-empty
		// session id exists.
		boolean isVip = false;
		
		UserInfo user = AccountManager.getLoginUser();
		String sID = AccountManager.getSessionId();
		
		if((user != null && user.vipState == 1) || (!TextUtils.isEmpty(sID))){
			isVip = true;
		}
		
		return isVip;
	}

	/**
	 * 执行发音
	 */
	private Uri playSound(Uri uri, ContentValues values){
		// Always returns null. Playback starts only for an existing file, and its outcome arrives
		// later through the SoundCallback methods.
		Uri result = null;
		ErrorLogger.log(TAG, appName + "- 播放发音: uri = " + uri.toString());
		String filePath = values.getAsString(KEY_SOUND_FILE_PATH);
		if(!StringUtils.isEmpty(filePath) && FileUtil.exists(filePath)){
			SoundPlayer.play(filePath, this);
		}
		return result;
	}

	@Override
	public void onPlayStart(String path, boolean forChoieness) {
	}

	@Override
	public void onPlayComplete(String path, boolean forChoieness) {
		// Only the part after the last '/' is recorded, for example "a/b/c.mp3" records "c.mp3". A
		// path without '/' records nothing.
		int index = path.lastIndexOf("/");
		if(index != -1){
			String fileName = path.substring(index + 1);
			FileCache.recordSoundPlayed(isVip(), fileName);
		}
	}

	@Override
	public void onPlayError(String path, boolean forChoieness) {
		// 删除发音文件：只删除发音包和发音缓存目录中的文件
		if(isInFolder(path, FileUtil.getStoragePath() + "sound/") || isInFolder(path, FileUtil.getSoundCacheDir())){
			// Deletion is limited to files inside the packaged sound folder or the sound cache
			// folder. Files elsewhere are left in place even when playback fails.
			FileUtil.delete(path);
		}
	}

	/**
	 * 文件是否在目录中
	 */
	private boolean isInFolder(String path, String folder){
		// Canonical paths resolve ".." and links, so "cache/../x" is not counted as inside. The
		// appended separator stops "/a/sound2/x" from matching the folder "/a/sound". A null
		// folder or an IO error gives false.
		try {
			return folder != null && new File(path).getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator);
		} catch(IOException ex){
			ErrorLogger.logException(TAG, ex);
			return false;
		}
	}
	
	/**
	 * 查看单词详细释义
	 */
	private Uri lookDetail(Uri uri, ContentValues values){
		// The uwid is preferred and the search key is used only when it is empty. Nothing is
		// started when both are empty, and the method always returns null.
		ErrorLogger.log(TAG, appName + "- 查看单词详细释义: uri = " + uri.toString());
		String text = values.getAsString(KEY_UWID);
		if(StringUtils.isEmpty(text)){
			text = values.getAsString(KEY_SEARCH_KEY);
		}
		
		if(!StringUtils.isEmpty(text)){
			ErrorLogger.log(TAG, appName + "- 查看单词详细释义: text = " + text);
			Context context = getContext();
			Intent intent = new Intent(context, WordDetailActivity.class);
			
			intent.putExtra("extra_sdk", true);
			intent.putExtra("extra_mode", false);
			intent.putExtra("extra_search_text", text);
			intent.putExtra("extra_show_search_title", false);
			intent.putExtra("extra_quick_search", false);
			intent.setClass(context, WordDetailActivity.class);
			// The provider's context is not an activity, so starting an activity from it needs a
			// new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		
		return null;
	}
	
	/**
	 * 打开默认AVOIR单词释义！
	 */
	private Uri openDefaultDetail(Uri uri, ContentValues values){
		// Opens the detail screen with the same extras as lookDetail but a fixed search text, and
		// returns null.
		ErrorLogger.log(TAG, appName + "- 查看单词详细释义: uri = " + uri.toString());
		Context context = getContext();
		Intent intent = new Intent(context, WordDetailActivity.class);
		
		intent.putExtra("extra_sdk", true);
		intent.putExtra("extra_mode", false);
		intent.putExtra("extra_search_text", "avoir");
		intent.putExtra("extra_show_search_title", false);
		intent.putExtra("extra_quick_search", false);
		intent.setClass(context, WordDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return null;
	}
	
	/**
	 * 打开app功能
	 */
	private Uri openApp(Uri uri, ContentValues values){
		ErrorLogger.log(TAG, appName + "- 打开app: uri = " + uri.toString());
		
		// A missing or unreadable type falls back to init. Any value other than START or INIT does
		// nothing and returns null.
		int action = 0;
		try {
			action = values.getAsInteger(KEY_OPEN_APP_TYPE);
		} catch(Exception ex){
			ErrorLogger.logException(TAG, ex);
			action = OPEN_APP_TYPE_INIT;
		}
		
		Uri result = null;
		
		switch (action) {
		case OPEN_APP_TYPE_START:
			// 启动应用
			result = startMainActivity();
			break;
		case OPEN_APP_TYPE_INIT:
			// 初始化SDK
			result = initApp();
			break;
		}
		
		return result;
	}
	
	/**
	 * 启动应用
	 */
	private Uri startMainActivity(){
		Uri result = null;
		
		// StartActivity is shown only when the saved version differs from the current version
		// code, and the method returns null either way.
		int loginVersion = AuthConfig.getInstance().getSavedVersion();
		int appVersion = VersionUtil.getVersionCode();
		
		if(loginVersion != appVersion){
			// 显示启动界面
			Context context = getContext();
			Intent intent = new Intent(context, StartActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		return result;
	}
	
	/**
	 * 初始化app
	 */
	private Uri initApp(){
		// Returns null at once while InitAppTask runs on its own thread, so the caller cannot
		// learn whether the init succeeded.
		Uri result = null;
		
		// 异步初始化
		ErrorLogger.log(TAG, "conentprovider initApp");
		new Thread(new InitAppTask(this)).start();
		
		return result;
	}
	
	private static void logSdkAccess(String sdkVersion, String sdkId, String sdkSubId, String sdkDeviceId, int action){
		ErrorLogger.log(TAG, "记录SDK访问log");
		ErrorLogger.log(TAG, "haici_sdk_version: " + sdkVersion);
		ErrorLogger.log(TAG, "haici_sdk_id: " + sdkId);
		ErrorLogger.log(TAG, "haici_sdk_sub_id: " + sdkSubId);
		ErrorLogger.log(TAG, "haici_sdk_deviceid: " + sdkDeviceId);
		ErrorLogger.log(TAG, "request_type: " + action);
		
		// Builds "id|device|sub|version" and leaves empty fields blank, for example id "a", device
		// "d", no sub and version "2" give "a|d||2".
		StringBuffer sbParams = new StringBuffer();
		if(!StringUtils.isEmpty(sdkId)){
			sbParams.append(sdkId);
		}
		sbParams.append("|");
		
		if(!StringUtils.isEmpty(sdkDeviceId)){
			sbParams.append(sdkDeviceId);
		}
		sbParams.append("|");
		
		if(!StringUtils.isEmpty(sdkSubId)){
			sbParams.append(sdkSubId);
		}
		sbParams.append("|");
		
		if(!StringUtils.isEmpty(sdkVersion)){
			sbParams.append(sdkVersion);
		}
		
		AccessLogger.getInstance().record(sbParams.toString(), action);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes and updates are not supported, and each reports zero affected rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	
	public static String md5(String value){
		// A null or empty input is returned unchanged, and any exception during hashing also
		// returns the input unchanged. The bytes use the platform default charset.
		String result = value;
		if(!StringUtils.isEmpty(result)){
			try {
				result = toHex(MessageDigest.getInstance("MD5").digest(result.getBytes()));
			} catch(Exception ex){
			}
		}
		return result;
	}
	
	/**
	 * 二进制转字符串
	 */
	private static String toHex(byte[] b){
		String result = "";
		for(int i = 0; i < b.length; i ++){
			// Adding 0x100 forces three hex digits and substring(1) keeps the last two, so byte
			// 0x0f gives "10f" and then "0f". A 16-byte MD5 yields 32 lowercase characters.
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}
	
	private void ensureSdkInitialized(){
		// Each insert made while the init parameter is still empty starts another SdkInitTask
		// thread.
		if(StringUtils.isEmpty(RequestFactory.getInitParam())){
			new Thread(new SdkInitTask(this)).start();
		}
	}
	
	/**
	 * 启动sdk服务
	 */
	private void startSdkService(){
		ErrorLogger.log(TAG, "内容提供者中启动服务");
		// Started from the provider's own context, and it is called once per validated request.
		Context context = getContext();
		Intent service = new Intent(context, DigitizeSdkService.class);
		context.startService(service);
	}
}
