/*
 * Endpoint addresses for the server API, each made by joining HOST with a path and grouped by
 * feature: pictures and likes, passing posts and their comments, bottles, blacklist, user account
 * and push binding, home page, attention, charm, notices and activities. IMG_HOST is a separate
 * prefix for image files, and no constant here uses it.
 */
package com.dalvovel.chat.bean;

/**
 * All fields are static final strings joined at compile time, so Java inlines them into each
 * caller; after changing HOST, recompile every class that reads these constants. ACTIVE_DETAIL and
 * ACTIVE_RANKING end with a query parameter name, so callers append its value directly.
 * DO_BLACK_LIST and DO_ATTENTION each cover both adding and removing with a single endpoint.
 */
public class URLs
{

	/**
	 * 服务器URL前缀
	 */
	public static final String HOST = "http://data.server.example:8082/";

	/**
	 * 图片URL前缀
	 */
	public static final String IMG_HOST = "http://img.server.example/";

	/**
	 * 图片上传接口URL前缀
	 */
	public static final String ADD_IMAGE = HOST + "chat/img/addimg";

	/**
	 * 图片删除接口URL前缀
	 */
	public final static String DEL_IMAGE = HOST + "chat/img/delimg";

	/**
	 * 校验图片是否喜欢
	 */
	public final static String IS_LIKE = HOST
			+ "/chat/picture/islike";

	/**
	 * 点赞接口
	 */
	public final static String ADD_LIKE = HOST
			+ "/chat/picture/like/add";

	/**
	 * 分页点赞接口
	 */
	public final static String LIKE_PAGE = HOST
			+ "/chat/picture/like/page";

	/**
	 * 图片删除接口
	 */
	public final static String DEL_DATA = HOST
			+ "/chat/picture/del";

	/*************************** 路过接口 *************************/

	/**
	 * 校验朋友圈是否点赞
	 */
	public static final String IS_LIKE_RX = HOST + "/chat/wayward/islike";

	/**
	 * 点赞列表
	 */
	public static final String TREND_LIKE_LIST = HOST + "/chat/wayward/like/page";

	/**
	 * 增加点赞的接口
	 */
	public static final String ADD_TREND_LIKE = HOST + "/chat/wayward/like/add";

	/**
	 * 评论列表接口
	 */
	public static final String REQUEST_QUERY_WAYWARD_COMMENT = HOST
			+ "chat/wayward/comment/page";

	/**
	 * 路过删除接口
	 */
	public static final String DEL_TREND = HOST + "/chat/wayward/delRx";

	/**
	 * 路过数据删除
	 */
	public static final String DEL_TREND_DATA = HOST + "/chat/wayward/del";

	/**
	 * 路过评论删除
	 */
	public static final String REQUEST_DELETE_WAYWARD_COMMENT = HOST
			+ "chat/wayward/del";
	/**
	 * 添加评论的接口
	 */
	public static final String REQUEST_ADD_WAYWARD_COMMENT = HOST
			+ "chat/wayward/comment/add";

	/**
	 * 添加路过的接口
	 */
	public static final String ADD_TREND = HOST + "/chat/wayward/add";

	/**
	 * 好友/本人路过接口
	 */
	public static final String REQUEST_QUERY_HIS_DYNAMIC = HOST
			+ "chat/wayward/heWayWard/page";

	/**
	 * 获取附近信息的接口
	 */
	public final static String CHAT_NEAR = HOST + "chat/near";

	/**
	 * 放入瓶子接口
	 */
	public final static String SEND_BOTTLE = HOST + "chat/bottle/send";

	/**
	 * 移除我的朋友圈或者我路过朋友圈
	 */
	public static final String DEL_INTO_TREND = HOST
			+ "/chat/wayward/intoWayWard/del";

	/**
	 * 加入/移除黑名单的接口
	 */
	public final static String DO_BLACK_LIST = HOST + "chat/black/adddel";

	/**
	 * 黑名单列表接口
	 */
	public static final String BLACK_LIST = HOST + "chat/black/list";

	/**
	 * 注册接口
	 */
	public final static String USER_REGISTER = HOST + "chat/user/register";

	/**
	 * 初始化接口
	 */
	public final static String USER_INIT = HOST + "chat/user/init";

	/**
	 * 获得瓶子接口
	 */
	public final static String GET_BOTTLE = HOST + "chat/bottle/get";

	/**
	 * 登录接口
	 */
	public final static String USER_LOGIN = HOST + "chat/user/login";

	/**
	 * 自动登录接口
	 */
	public final static String AUTO_LOGIN = HOST + "chat/user/auto/login";

	/**
	 * 上传头像接口
	 */
	public final static String UP_HEADER = HOST + "chat/user/uploadhead";

	/**
	 * 修改签名，微信号
	 */
	public final static String USER_UPDATE_DETAIL_INFO = HOST + "chat/user/updateinfo";

	/**
	 * 请求验证码接口
	 */
	public final static String SEND_CODE = HOST + "chat/code/sendcode";

	/**
	 * 添加绑定PUSH接口
	 */
	public final static String BIND_CLIENT = HOST + "chat/push/register";

	/**
	 * 发送分享次数统计接口
	 */
	public final static String SHARE_TEXT = HOST + "chat/user/sharetext";

	/**
	 * 设置remarkname接口
	 */
	public final static String NOTE_NAME = HOST + "chat/remarkname/remark";

	/*************************** 首页接口 ***************************************/
	/**
	 * 首页获取好友信息接口
	 */
	public static final String CHAT_MY_INFO = HOST + "chat/friend/all";

	/**
	 * 首页获取个人信息接口
	 */
	public static final String HOME_INFO = HOST + "chat/user/homeinfo";

	/**
	 * 注销PUSH接口
	 */
	public final static String UNBIND_CLIENT = HOST + "chat/push/discard";

	/**************************** 首页图片评论 ********************************/
	/**
	 * 首页图片评论数据
	 */
	public static final String PICTURE_DETAIL = HOST + "chat/picture/detail";

	/**
	 * 首页图片请求评论列表接口
	 */
	public static final String REQUEST_QUERY_COMMENT = HOST
			+ "chat/picture/comment/page";

	/**
	 * 首页图片添加评论的接口
	 */
	public static final String REQUEST_ADD_COMMENT = HOST
			+ "chat/picture/comment/add";

	/**
	 * 首页图片评论删除
	 */
	public static final String REQUEST_DELETE_COMMENT = HOST
			+ "chat/picture/del";

	/**
	 * 请求动态列表的接口
	 */
	public static final String REQUEST_QUERY_DYNAMIC = HOST
			+ "chat/wayward/page";

	/**
	 * 查看某个动态的评论
	 */
	public static final String REQUEST_LOOK_WAYWARD_COMMENT_DETAIL = HOST
			+ "chat/wayward/detail";

	/*******************************
	 * 我的
	 ****************************************/
	/**
	 * 关注/取消关注
	 */
	public static final String DO_ATTENTION = HOST + "chat/attention/adddel";

	/*******************************
	 * 我的首页
	 ****************************************/
	/**
	 * 我路过
	 */
	public static final String MY_TREND = HOST + "/chat/wayward/myWayWard/page";
	/**
	 * intoWayWard 分页列表
	 */
	public static final String MY_INTO_TREND = HOST
			+ "/chat/wayward/intoWayWard/page";

	/**
	 * 修改魅力值接口
	 */
	public static final String ADD_CHARM = HOST + "chat/charm/add";

	/*******************************
	 * 消息
	 ****************************************/
	/** 路过回复通知列表 */
	public static final String TREND_NOTICE_PAGE = HOST
			+ "/chat/wayward/notice/page";

	/**
	 * 图片回复通知列表
	 */
	public static final String NOTICE_PAGE = HOST
			+ "chat/picture/notice/page";

	/**
	 * 活动详情
	 */
	public static final String ACTIVE_DETAIL = HOST
			+ "chat/invite/activity?chatcode=";

	/**
	 * 活动排行
	 */
	public static final String ACTIVE_RANKING = HOST
			+ "chat/invite/rank?chatcode=";
}
