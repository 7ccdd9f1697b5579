/*
 * Shows a one-to-one chat with the account passed in the "param_account" extra, using the NIM
 * messaging SDK for history, sending and live updates. One list, `messages`, is shared by the
 * adapter, the history callback, the receive and status observers, the send methods and the delete
 * menu, and each change to it is followed by an adapter notification. onCreate runs setupToolbar,
 * prepare and initData in that order: prepare registers observers and listeners, and initData
 * reads the account, loads user info, creates the adapter and queries the first history page.
 * Scrolling up queries older pages anchored on the oldest loaded message, and picked images come
 * back from Matisse under request code 23.
 */
package com.pribedex.monster.android.view.activity;

import io.reactivex.functions.Consumer;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.pribedex.monster.android.R;
import com.pribedex.monster.android.filter.GifSizeFilter;
import com.pribedex.monster.android.keyboard.KeyboardVisibilityHelper;
import com.pribedex.monster.android.util.KeyboardUtils;
import com.pribedex.monster.android.util.Logger;
import com.pribedex.monster.android.util.PrefsUtils;
import com.pribedex.monster.android.util.ScreenUtils;
import com.pribedex.monster.android.util.StringUtils;
import com.pribedex.monster.android.util.ToastUtils;
import com.pribedex.monster.android.view.adapter.ChatMessageAdapter;
import com.pribedex.monster.android.view.widget.ItemMenuPopup;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	@BindView(R.id.rootview_chat)
	RelativeLayout rootview_chat;
	@BindView(R.id.view_bottom)
	LinearLayout view_bottom;
	@BindView(R.id.recyclerView_chat)
	RecyclerView recyclerView_chat;
	@BindView(R.id.edit_content)
	EditText edit_content;
	@BindView(R.id.btn_album)
	ImageView btn_album;
	@BindView(R.id.btn_send)
	TextView btn_send;

	/**
	 * Copy/delete popup, built on the first long press and reused for later ones.
	 */
	private ItemMenuPopup messagePopup;
	/**
	 * Oldest message first: history pages are inserted at index 0, while sent and received
	 * messages are appended at the end.
	 */
	private List<IMMessage> messages = new ArrayList<>();
	/**
	 * Direction of the last history query, or null before any query; getAnchorMessage reads it to
	 * pick the first or the last loaded message as the anchor.
	 */
	private QueryDirectionEnum queryDirection = null;
	/**
	 * Set when a history query returns an empty page; after that the scroll listener stops
	 * querying.
	 */
	private boolean noMoreHistory;
	/**
	 * Chat partner's account, replaced from the intent in initData; used as the session id when
	 * building and filtering messages.
	 */
	private String account = "";
	private SessionTypeEnum sessionType = SessionTypeEnum.P2P;
	private IMMessage anchorMessage;
	private int pageSize = 20;//每页加载20条记录
	/**
	 * Partner profile: first the locally cached copy, then the fetched one, which is also handed
	 * to the adapter.
	 */
	private NimUserInfo userInfo;
	private ChatMessageAdapter adapter;
	private int maxSelectCount = 9;//图片选择，最多选9张

	@Override
	protected int getLayoutId() {
		return R.layout.activity_chat;
	}

	/**
	 * The first successful page redraws the whole list and jumps to the newest message; later
	 * pages are inserted at the top without scrolling.
	 */
	private boolean firstLoad = true;//是否首次加载
	/**
	 * 获取云信历史消息
	 */
	private RequestCallback<List<IMMessage>> historyCallback = new RequestCallbackWrapper<List<IMMessage>>() {

		// Code 200 with no exception counts as success. After inserting a page, loadThreshold
		// becomes the item count minus 5, so 20 loaded messages give 15 and 40 give 35; the scroll
		// listener compares against this value.
		@Override
		public void onResult(int code, List<IMMessage> messageList, Throwable exception) {
			// Re-enabled before any other check, so an empty or failed page does not leave the
			// scroll listener blocked.
			canLoadMore = true;
			if (code == 200  && exception == null) {
				// A null or empty page marks the end of the history, and the adapter is not
				// notified.
				if (messageList == null || messageList.size() <= 0) {
					noMoreHistory = true;//没有历史消息
					return;
				}
				messages.addAll(0, messageList);//往列表顶部添加
				if (firstLoad) {
					firstLoad = false;
					adapter.notifyDataSetChanged();
					recyclerView_chat.scrollToPosition(adapter.getItemCount() - 1);
				} else {
					// Only the inserted range is reported, so the rows already on screen keep
					// their place.
					adapter.notifyItemRangeInserted(0, messageList.size());
				}
				//确定加载触发的阈值
				loadThreshold = adapter.getItemCount() - 5;
			} else {//漫游消息获取失败
				if (queryDirection == QueryDirectionEnum.QUERY_OLD) {//历史消息
				} else if (queryDirection == QueryDirectionEnum.QUERY_NEW) {//漫游
				}
			}
		}
	};

	/**
	 * 监听消息
	 */
	Observer<List<IMMessage>> receiveObserver = new Observer<List<IMMessage>>() {
		// Appends only the messages whose session id equals account, and messages from other chats
		// are dropped. setupAdapter then refreshes and scrolls to the newest message if at least
		// one message matched.
		@Override
		public void onEvent(List<IMMessage> messageList) {
			int count = 0;
			for (IMMessage message : messageList) {
				if (message.getSessionId().equals(account)) {
					messages.add(message);
					count++;
				}
			}
			if (count > 0) {
				setupAdapter();
			}
		}
	};

	/**
	 * 监听消息状态
	 */
	private Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
		// Finds the last list entry equal to the updated message and confirms it by UUID. It then
		// copies the send status and attachment status onto that entry and redraws only that row.
		@Override
		public void onEvent(IMMessage message) {
			if (isCurrentSession(message)) {
				int index = messages.lastIndexOf(message);//当前消息对应的位置
				if (index >= 0 && index < messages.size()) {//刷新对应的消息状态
					IMMessage curMsg = messages.get(index);
					// 原来只有在 fetchAttachment 才会改变 status，现在直接对状态直接进行替换
					if (!TextUtils.equals(message.getUuid(), curMsg.getUuid())) {
						return;
					}
					curMsg.setStatus(message.getStatus());
					curMsg.setAttachStatus(message.getAttachStatus());
					adapter.notifyItemChanged(index);
				}
			}
		}
	};


	/**
	 * 监听 item 里的控件
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {
		// position indexes messages directly, the same list the adapter displays.
		@Override
		public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
			IMMessage message = messages.get(position);
			switch (view.getId()) {
				case R.id.user_icon_left:
					// The left avatar belongs to the partner, and the tap is ignored until some
					// user info has been loaded.
					if (null == userInfo)
						return;
					Bundle bundle = new Bundle();
					bundle.putString("param_yunxinID", userInfo.getAccount());
					openActivityWithBundle(ProfileActivity.class, bundle);//个人展示页
					break;
				case R.id.user_icon_right:
					bundle = new Bundle();
					// The right avatar opens the user's own profile by the numeric id stored in
					// prefs rather than by account.
					bundle.putInt("param_profileID", PrefsUtils.getUserId());
					openActivityWithBundle(ProfileActivity.class, bundle);
					break;
				// The failed message is moved to the end of the list, marked as sending and sent
				// again with the resend flag set to true, so it shows as the newest entry.
				case R.id.btn_fail://重新发送
					//创建新的消息对象
					messages.remove(message);
					message.setStatus(MsgStatusEnum.sending);
					messages.add(message);
					ChatActivity.this.adapter.notifyDataSetChanged();
					//重新发送
					NIMClient.getService(MsgService.class).sendMessage(message, true);
					break;
				case R.id.img_chat://查看大图
					//图片显示
					if (message.getMsgType().getValue() == MsgTypeEnum.image.getValue()) {
						bundle = new Bundle();
						bundle.putSerializable("param_info", message);
						ChatActivity.this.openActivityWithBundle(PreviewImgMsgActivity.class, bundle);
					} else if(message.getMsgType().getValue() == MsgTypeEnum.text.getValue()){
					}
					break;
			}
		}

		@Override
		public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

		}

		// A long press on a text bubble opens menu type 0 and one on an image bubble opens type 1,
		// and other views are ignored.
		@Override
		public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
			switch (view.getId()) {
				case R.id.view_msg_text:
					showMessagePopup(0, view.findViewById(R.id.view_msg_text), position);
					break;
				case R.id.view_msg_img:
					showMessagePopup(1, view.findViewById(R.id.view_msg_img), position);
					break;
				default:
					break;
			}

		}
	};
	/**
	 * Written by the keyboard listener and read by dispatchTouchEvent.
	 */
	boolean keyboardShown = false;
	/**
	 * Text captured at the last long press on a text bubble, used by the copy button.
	 */
	private String copiedText = "";
	private int selectedPosition = 0;
	/**
	 * Starts at 20 - 5 = 15 and is recomputed by historyCallback after every page.
	 */
	private int loadThreshold = pageSize - 5;//确定加载触发的阈值
	/**
	 * Cleared when a history query starts and set again when its result arrives, so the scroll
	 * listener starts at most one query at a time.
	 */
	private boolean canLoadMore = true;

	/**
	 * 拷贝或删除消息
	 *
	 * @param type     0:文本  1:图片
	 * @param view
	 * @param position
	 */
	private void showMessagePopup(int type, View view, int position) {
		// Kept for the delete button in MessageMenuListener.
		selectedPosition = position;//用于删除
		if (type == 0) {
			// Copies the text shown in the bubble's tv_content view, and appending "" turns the
			// CharSequence into a String.
			TextView textView = view.findViewById(R.id.tv_content);
			copiedText = textView.getText() + "";
		}
		// The content view is measured with UNSPECIFIED so that its measured height is known
		// before it is first shown, and losing focus dismisses the popup.
		if (messagePopup == null) {
			MessageMenuListener messageMenuListener = new MessageMenuListener();
			messagePopup = new ItemMenuPopup(this, messageMenuListener);
			messagePopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			messagePopup.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						messagePopup.dismiss();
					}
				}
			});
		}

		// The popup is 127dp wide for text bubbles and 64dp wide for image bubbles.
		int width = type == 0 ? ScreenUtils.dpToPx(127) : ScreenUtils.dpToPx(64);
		messagePopup.setWidth(width);
		messagePopup.setMenuType(type);
		messagePopup.setFocusable(true);
		int popupWidth = messagePopup.getContentView().getMeasuredWidth();
		int popupHeight = messagePopup.getContentView().getMeasuredHeight();
		// 获取view在屏幕上的位置
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Places the popup's top-left corner at the bubble's screen x and at its y minus the popup
		// height, so the popup sits above the bubble; for example, a bubble at y=800 with a popup
		// 120px high puts the popup at y=680.
		messagePopup.showAtLocation(view, Gravity.LEFT | Gravity.TOP, location[0], location[1] - popupHeight);
		messagePopup.update();
	}

	/**
	 * 加载历史消息
	 *
	 * @param direction
	 */
	private void loadMessages(QueryDirectionEnum direction) {
		// Stored first because getAnchorMessage reads it to choose the anchor.
		queryDirection = direction;
		IMMessage anchor = getAnchorMessage();//锚点从这个消息开始加载
		// Asks for up to pageSize (20) messages starting from the anchor, and the result arrives
		// in historyCallback.
		NIMClient
			.getService(MsgService.class)
			.queryMessageListEx(anchor, direction, pageSize, true)
			.setCallback(historyCallback);
	}

	/**
	 * 发送文本消息
	 *
	 * @param content
	 */
	private void sendText(String content) {
		// The message is added and shown before the send call, so it appears at once, and later
		// status changes reach it through statusObserver. The input is cleared, and the send
		// callback only logs.
		final IMMessage message = MessageBuilder.createTextMessage(
				account, // 聊天对象的 ID，如果是单聊，为用户帐号，如果是群聊，为群组 ID
				sessionType, // 聊天类型，单聊或群组
				content // 文本内容
		);
		//添加到消息列表
		messages.add(message);
		refreshMessages();
		edit_content.setText("");
		NIMClient
			.getService(MsgService.class)
			.sendMessage(message, false)
			.setCallback(new RequestCallback<Void>() {
				@Override
				public void onSuccess(Void param) {
					Logger.info("sendMessageText onSuccess:");
				}

				@Override
				public void onFailed(int code) {
					Logger.info("sendMessageText onFailed code:" + code);
				}

				@Override
				public void onException(Throwable exception) {
					Logger.info("sendMessageText onException:" + exception.getMessage());
				}
			});
	}

	/**
	 * 发送图片消息
	 *
	 * @param path
	 * @param pos   和 size 一起，判断最后一张结束刷新列表
	 * @param size
	 */
	private void sendImage(String path, int pos, int size) {
		File file = new File(path);
		IMMessage message = MessageBuilder.createImageMessage(
				account, // 聊天对象的 ID，如果是单聊，为用户帐号，如果是群聊，为群组 ID
				sessionType, // 聊天类型，单聊或群组
				file,
				file.getName()
		);
		messages.add(message);
		// Each image is appended, but the list is refreshed only after the last one; with size 3,
		// the refresh happens at pos 2.
		if ( (pos + 1) == size) {
			refreshMessages();
		}
		NIMClient
				.getService(MsgService.class)
				.sendMessage(message, false);
	}

	/**
	 * 监视消息
	 *
	 * @param register 注册或注销
	 */
	private void observeMessages(boolean register) {
		//监听接收到的消息
		NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveObserver, register);
		//监听消息状态
		NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, register);
	}

	/**
	 * 初始化消息列表
	 */
	private void setupToolbar() {
		// Turning off change animations lets notifyItemChanged from status updates redraw a row
		// without a cross-fade.
		LinearLayoutManager layout = new LinearLayoutManager(context);
		recyclerView_chat.setLayoutManager(layout);
		//关闭条目更新动画
		SimpleItemAnimator itemAnimator = (SimpleItemAnimator)recyclerView_chat.getItemAnimator();
		itemAnimator.setSupportsChangeAnimations(false);
	}

	/**
	 * 初始化控件事件
	 */
	private void prepare() {
		// The observers are registered here and unregistered in onDestroy with the same method.
		observeMessages(true);//监视消息
		edit_content.setOnClickListener(this);
		btn_album.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		recyclerView_chat.addOnItemTouchListener(itemClickListener);
		recyclerView_chat.addOnScrollListener(scrollListener);
		initKeyboardListener();
	}

	/**
	 * 初始化
	 */
	private void initData(){
		account = getIntent().getStringExtra("param_account");
		Logger.info("account :"+account);
		loadLocalUserInfo();//加载本地用户信息
		// The adapter is created before the first history query, so historyCallback has an adapter
		// to notify.
		setupAdapter();
		if (anchorMessage == null) {
			loadMessages(QueryDirectionEnum.QUERY_OLD);//加载更多历史消息
		}
	}

	/**
	 * 设置适配器
	 */
	private void setupAdapter() {
		// The first call creates the adapter on the shared list, and later calls, such as those
		// from receiveObserver, only redraw and scroll to the bottom.
		if (adapter == null) {
			adapter = new ChatMessageAdapter(messages,userInfo); //适配器
			recyclerView_chat.setAdapter(adapter);
		} else {
			refreshMessages();
		}
	}

	/**
	 * 加载本地用户信息
	 */
	private void loadLocalUserInfo() {
		// The cached info may be null, in which case the title is left alone; the remote fetch
		// runs in either case.
		userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
		if (userInfo != null) {
			titleView.setText(userInfo.getName());
			Logger.info("queryLocalUserInfo nimUserInfo getAccount:" + userInfo.getAccount() + "---nimUserInfo getName:" + userInfo.getName());
		}
		fetchRemoteUserInfo();
	}

	/**
	 * 向服务器请求用户信息
	 */
	private void fetchRemoteUserInfo() {
		List<String> lists = new ArrayList<>();
		lists.add(account);
		// On success, the first result replaces userInfo, is passed to the adapter and the title,
		// and every row is redrawn. Failures keep the cached copy.
		NIMClient.getService(UserService.class).fetchUserInfo(lists).setCallback(new RequestCallback<List<NimUserInfo>>() {
			@Override
			public void onSuccess(List<NimUserInfo> userInfos) {
				Logger.info("queryRomoteUserInfo:" + userInfos.size());
				if (userInfos != null && userInfos.size() > 0) {//拿到最新的用户信息
					userInfo = userInfos.get(0);
					Logger.info("queryRomoteUserInfo nimUserInfo getAccount:" + userInfo.getAccount() + "---nimUserInfo getName:" +
							userInfo.getName());
					if (userInfo != null) {
						adapter.setUserInfo(userInfo);//设置转入信息
						titleView.setText(userInfo.getName());
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailed(int i) {

			}

			@Override
			public void onException(Throwable throwable) {

			}
		});
	}

	/**
	 * 获取锚点消息
	 *
	 * @return
	 */
	private IMMessage getAnchorMessage() {
		// With an empty list, the anchor is anchorMessage or, if that is null, an empty message
		// for account with time 0. Otherwise it is the first loaded message, or the last one when
		// the direction is QUERY_NEW.
		IMMessage anchor;
		if (messages.size() == 0) {//未加载好
			anchor = anchorMessage == null ? MessageBuilder.createEmptyMessage(account, sessionType, 0) : anchorMessage;
		} else {
			int index = queryDirection == QueryDirectionEnum.QUERY_NEW ? messages.size() - 1 : 0;
			anchor = messages.get(index);
		}
		return anchor;
	}

	/**
	 * 初始化键盘监听
	 */
	private void initKeyboardListener() {
		new KeyboardVisibilityHelper(rootview_chat, this)
				.addListener(new KeyboardVisibilityHelper.Listener() {
					@Override
					public void onKeyboardHidden() {
						keyboardShown = false;
					}

					@Override
					public void onKeyboardShown(int heightOfKeyboard) {
						// Jumping to the newest message keeps the latest conversation in view when
						// the keyboard opens.
						keyboardShown = true;
						//重新定位 recyclerView
						recyclerView_chat.scrollToPosition(adapter.getItemCount() - 1);
					}
				});
	}

	/**
	 * 刷新消息
	 */
	private void refreshMessages() {
		// Full redraw followed by a jump to the newest message; used after sends, after received
		// messages and after the last image of a batch.
		adapter.notifyDataSetChanged();
		recyclerView_chat.scrollToPosition(adapter.getItemCount() - 1);
	}

	/**
	 * 是否当前聊天对话与传入的消息记录对应的账号一致
	 *
	 * @param message
	 * @return
	 */
	public boolean isCurrentSession(IMMessage message) {
		// Both the session type and the account must match, and a null session id counts as no
		// match.
		return message.getSessionType() == sessionType && message.getSessionId() != null
				&& message.getSessionId().equals(account);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A press outside the bottom input bar while the keyboard is open hides the keyboard, and
		// the event is still dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (keyboardShown && KeyboardUtils.isTouchOutside(view_bottom, ev)) {
				KeyboardUtils.hideKeyboard(context, edit_content);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// 23 is the request code passed to Matisse's forResult. Each picked path is sent
				// as its own image message in picked order, and i and size let sendImage refresh
				// only once.
				case 23:
					List<String> mSelected = Matisse.obtainPathResult(data);
					int size = mSelected.size();
					for (int i = 0; i < size; i++) {
						sendImage(mSelected.get(i), i, size);
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// onResume makes the field non-focusable, so a tap opens the keyboard here through
			// KeyboardUtils.
			case R.id.edit_content://需要手动展开键盘--此进行判断
				KeyboardUtils.showKeyboard(context, edit_content);
				break;
			case R.id.btn_album:
				// The picker opens only after the storage permission is granted; otherwise a toast
				// is shown. The picker allows images only, up to maxSelectCount, with camera
				// capture through the app's file provider authority.
				RxPermissions rxPermissions = new RxPermissions(context);
				rxPermissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
						.subscribe(new Consumer<Boolean>() {
							@Override
							public void accept(Boolean granted) {
								if (granted) {//如果权限被同意
									Matisse.from(context)
											.choose(MimeType.ofImage(), false)
											.countable(true)
											.capture(true)
											.captureStrategy(
													new CaptureStrategy(true, "com.pribedex.monster.android.fileprovider"))
											.maxSelectable(maxSelectCount)
											.addFilter(new GifSizeFilter(320, 320, 5242880))
											.gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
											.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
											.thumbnailScale(0.85f)//显示缩略图大小
											.imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())//图片加载引擎
											.forResult(23);
								} else {
									ToastUtils.showToast(context, R.string.no_permissions, Toast.LENGTH_SHORT);
								}
							}
						});
				break;
			case R.id.btn_send:
				String content = edit_content.getText() + "";
				// Text is sent only when StringUtils.isEmpty reports it as not empty.
				if (!StringUtils.isEmpty(content)) {
					sendText(content);//文本
				}
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupToolbar();
		prepare();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the observers that prepare registered.
		observeMessages(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While paused, the SDK is told that no conversation is open; onResume sets this account
		// again as a P2P chat.
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum
			.None);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NIMClient.getService(MsgService.class).setChattingAccount(account, SessionTypeEnum.P2P);
		// Keeps a touch from focusing the field, and onClick opens the keyboard instead.
		edit_content.setFocusableInTouchMode(false);
		edit_content.setFocusable(false);
	}

	/**
	 * 聊天内容拷贝，删除
	 */
	class MessageMenuListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The popup is dismissed before either button is handled.
			messagePopup.dismiss();
			switch (v.getId()) {
				case R.id.btn_copy:
					final ClipboardManager myClipboard;
					myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData textCd = ClipData.newPlainText("simple text", copiedText);
					myClipboard.setPrimaryClip(textCd);
					break;
				case R.id.btn_delete://删除
					// The stored position is checked against the current list size before
					// deleting.
					if (selectedPosition < 0 || selectedPosition > messages.size() - 1) {
						return;
					}
					// Deletes the message from the SDK's local history first, then removes the row
					// from the adapter's data.
					NIMClient
						.getService(MsgService.class)
						.deleteChattingHistory(messages.get(selectedPosition));//数据库删除
					adapter.remove(selectedPosition);//数据集合和适配器删除
					break;
				default:
			}
		}
	}

	/**
	 * 滚动监听
	 */
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Works only on upward scrolls (dy < 0). A query starts when the top item is fully
			// visible, or when the first fully visible position equals totalItemCount -
			// loadThreshold. With 40 items and a threshold of 35, that position is 5, which is
			// five rows from the top.
			if (dy < 0) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int totalItemCount = layoutManager.getItemCount();
				int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
				//判断是否滑动到了第一条,是就加载更多历史消息
				if (firstVisibleItem == 0) {
					if (canLoadMore && !noMoreHistory) {
						canLoadMore = false;
						loadMessages(QueryDirectionEnum.QUERY_OLD);
					}
				} else {
					if (totalItemCount > loadThreshold) {
						if (firstVisibleItem == totalItemCount - loadThreshold) {
							//判断是否滑动到了倒数第五条,是就加载更多历史消息
							if (canLoadMore && !noMoreHistory) {
								canLoadMore = false;
								loadMessages(QueryDirectionEnum.QUERY_OLD);
								Logger.info("hehe 滑倒还剩5条");
							}
						}
					} else {
						// When the list holds no more items than the threshold, any upward scroll
						// starts a query; for example, 3 messages against the initial threshold of
						// 15.
						if (canLoadMore && !noMoreHistory) {
							canLoadMore = false;
							loadMessages(QueryDirectionEnum.QUERY_OLD);
						}
					}
				}
			}
		}
	};
}
