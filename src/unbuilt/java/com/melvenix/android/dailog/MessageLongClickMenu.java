/*
 * Builds and shows the long-press action menu for one chat message, then carries out the chosen
 * action. A caller first supplies the message, its group and its list position through the
 * setters. It then calls one of the show methods. Each show method clears the shared item list,
 * adds items chosen from the message's type, direction, state and group permissions, and hands the
 * list to a MessageMenuDialog. Each item is built by createMenuItem, which pairs an icon with a
 * click listener that logs an analytics event and then forwards the action to the hosting activity
 * or a helper.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.dailog.ShareOtherDialog.MenuItem;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.model.EmotionEditModel;
import com.melvenix.android.ui.model.TagViewModel;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.tongwei.yzj.R;
import com.galvonex.camera.ui.activity.CompleteVideoActivity;
import com.galvonex.im.chat.entity.AppShareMsgEntity;
import com.galvonex.im.chat.entity.CharExprMsgEntity;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.chat.entity.MsgAppIds;
import com.galvonex.im.chat.entity.VideoMsgEntity;
import com.galvonex.im.chat.entity.voice.VoiceMsgEntity;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.ui.activity.DebugShowLongTextActivity;
import com.galvonex.ui.activity.SubjectRepliesActivity;
import com.galvonex.ui.fragment.MessageToScheduleDialogFragment;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;
import com.galvonex.web.ui.LightAppUIHelper;

import common.BitmapSaver;
import common.MessageActions;
import common.ResourceUtils;

import clouddisk.CloudDiskHelper;

import config.ChatConfig;
import account.AccountHelper;
import translate.TranslateManager;
import messagerules.MessageRules;
import feature.FeatureSwitch;
import favorite.FavoriteHelper;
import analytics.Analytics;
import text.TextCleaner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Holds the message context for the current long press. Its listeners read that context from the
 * instance fields when the item is clicked, not when it is built.
 */
public class MessageLongClickMenu {

    /**
     * Shared by every show method and cleared at the start of each one, so items from an earlier
     * press never carry over into the next menu.
     */
    protected List<MenuItem> menuItems = new ArrayList<MenuItem>();

    /**
     * Host screen. Many actions run only when it is a ChatActivity or a SubjectRepliesActivity,
     * and do nothing for any other activity.
     */
    private Activity activity;
    /**
     * May be null. A null group hides the group-dependent items and turns off sharing on relay.
     */
    private Group group;
    /**
     * Every show method returns at once while this is null. The click listeners read it through
     * the enclosing instance, so replacing it after the menu is shown changes which message a
     * pending click acts on.
     */
    private RecMessageItem message;
    /**
     * List position of the message. It is passed to relayMessage.
     */
    private int position;

    /**
     * Only stores the host activity. Group, message and position must be set through the setters
     * before a show method is called.
     */
    public MessageLongClickMenu(Activity activity) {
        this.activity = activity;
    }

    /**
     * Maps one title string resource to a MenuItem with the matching icon and listener. A title
     * with no case in the switch still yields an item with just titleRes set, and no icon or
     * listener.
     */
    private MenuItem createMenuItem(int titleId, final View anchorView) {
        MenuItem menuItem = new MenuItem();
        menuItem.titleRes = titleId;
        // The label is resolved in the fixed "zh" locale rather than the device locale, so the
        // analytics label for an item is the same whatever the UI language.
        final String labelName = ResourceUtils.getLocaleString(new Locale("zh"), titleId);

        // Runs once for each item built, so a full menu with eight items notifies the chat screen
        // eight times.
        if (ChatConfig.isEnabled()) {
            if (activity instanceof ChatActivity) {
                ((ChatActivity) activity).onMenuItemCreate();
            }
        }

        switch (titleId) {
            case R.string.longclick_menu_relay:
                menuItem.iconRes = R.drawable.chat_msg_long_click_forward;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        // Sharing is allowed only when a group is known and it is not an external
                        // group. With a null group, canShare stays false.
                        boolean canShare = false;
                        if (group != null) {
                            canShare = !group.isExtGroup();
                        }
                        // For message type 21, the relay is sent with a PNG snapshot of the
                        // rendered card stored in message.localPath.
                        if (message.msgType == 21) {
                            // The cache file name is keyed by message id. For msgId "abc", the
                            // path is the cache path followed by "adapcard_shot_abc.png".
                            String targetFilePath = PathUtils.getCachePath() + "adapcard_shot_" + message.msgId + ".png";
                            // A snapshot left by an earlier relay of the same message is reused
                            // without redrawing the card.
                            if (new File(targetFilePath).exists()) {
                                message.localPath = targetFilePath;
                                MessageActions.relayMessage(activity, message, position, group, canShare);
                            } else {
                                // Climbs from the long-pressed view to the message's root frame,
                                // then searches down from there for the card frame.
                                View messageViewRoot = findParentById(anchorView, R.id.message_frame_root);
                                if (messageViewRoot != null) {
                                    View cardOuterFrame = messageViewRoot.findViewById(R.id.fl_adaptive_card_outer_frame);
                                    if (cardOuterFrame != null) {
                                        // Clearing the selected state first changes the frame's
                                        // drawable state, so the press highlight is not drawn into
                                        // the snapshot.
                                        cardOuterFrame.setSelected(false);
                                        // 投递到视图的消息队列中，截图卡片后再转发
                                        final boolean finalCanShare = canShare;
                                        // The capture and the relay run in a later pass of the UI
                                        // thread's message queue, after this click handler has
                                        // returned.
                                        cardOuterFrame.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The frame must already be laid out with a nonzero
                                                // size, because Bitmap.createBitmap rejects a zero
                                                // width or height.
                                                Bitmap cardSnapshot = captureViewBitmap(cardOuterFrame);
                                                // Writes the PNG to the keyed path before relaying,
                                                // so the relay and any later relay of this message
                                                // find the file.
                                                BitmapSaver.saveBitmap(cardSnapshot, Bitmap.CompressFormat.PNG, targetFilePath, 0);
                                                message.localPath = targetFilePath;
                                                MessageActions.relayMessage(activity, message, position, group, finalCanShare);
                                            }
                                        });
                                    } else {
                                        // If the card frame is not in the view tree, the message
                                        // is relayed without a snapshot.
                                        MessageActions.relayMessage(activity, message, position, group, canShare);
                                    }
                                } else {
                                    // If no message root frame is found above the anchor, the
                                    // message is relayed without a snapshot.
                                    MessageActions.relayMessage(activity, message, position, group, canShare);
                                }
                            }
                        } else {
                            MessageActions.relayMessage(activity, message, position, group, canShare);
                        }
                    }
                };
                break;
            // Deletion is forwarded only to a ChatActivity host.
            case R.string.longclick_menu_delete:
                menuItem.iconRes = R.drawable.chat_msg_long_click_delete;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        if (activity instanceof ChatActivity) {
                            ((ChatActivity) activity).deleteMessage(message);
                        }
                    }
                };
                break;
            // Handled only by SubjectRepliesActivity, which takes the view back to the message in
            // its conversation.
            case R.string.longclick_menu_back_to_msg:
                menuItem.iconRes = R.drawable.chat_msg_long_click_back_to_msg;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        if (activity instanceof SubjectRepliesActivity) {
                            ((SubjectRepliesActivity) activity).backToMessage(message);
                        }
                    }
                };
                break;
            case R.string.longclick_menu_shareto:
                menuItem.iconRes = R.drawable.chat_msg_long_click_share;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                    }
                };
                break;
            // Passes 0 to shareToStatus in place of the stored position. A null message does
            // nothing beyond the analytics event.
            case R.string.longclick_menu_sharetostatus:
                menuItem.iconRes = R.drawable.chat_msg_long_click_share;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        if (message != null) {
                            MessageActions.shareToStatus(activity, message, 0, group);
                        }
                    }
                };
                break;
            // Opens a text viewer showing the message's toString() output.
            case R.string.longclick_menu_show_source_code:
                menuItem.iconRes = R.drawable.chat_msg_long_click_copy;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        String source = message.toString();
                        activity.startActivity(DebugShowLongTextActivity.createIntent(activity, source));
                    }
                };
                break;
            // Both paths end in withdrawMessage(message, false) on a ChatActivity host. For
            // another user's message, the call runs only from the dialog's confirm callback.
            case R.string.longclick_menu_withdraw:
                menuItem.iconRes = R.drawable.chat_msg_long_click_withdraw;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        // isLeftShow() is true for messages from other users, as the comments in
                        // both branches indicate.
                        if (!message.isLeftShow()) {
                            //自己撤回的消息
                            if (activity instanceof ChatActivity) {
                                ((ChatActivity) activity).withdrawMessage(message, false);
                            }

                        } else {
                            //撤回别人的消息，先弹框确认
                            DialogUtils
                                    .showConfirmDialog(
                                            activity,
                                            null,
                                            activity.getString(R.string.msg_withdraw_by_manager_tip),
                                            activity.getString(android.R.string.cancel),
                                            null,
                                            activity.getString(R.string.longclick_menu_withdraw),
                                            new MyDialogBase.ConfirmListener() {
                                                @Override
                                                public void onConfirm(View v) {
                                                    if (activity instanceof ChatActivity) {
                                                        ((ChatActivity) activity).withdrawMessage(message, false);
                                                    }
                                                }
                                            });
                        }
                    }
                };
                break;
            // The message is passed straight to FavoriteHelper.collect, with no check of the host
            // activity.
            case R.string.longclick_menu_collection:
                menuItem.iconRes = R.drawable.chat_msg_long_click_favor;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        FavoriteHelper.collect(activity, message);
                    }
                };
                break;
            // Shares the reply icon with the reply item.
            case R.string.longclick_menu_resend:
                menuItem.iconRes = R.drawable.chat_msg_long_click_reply;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        if (activity instanceof ChatActivity) {
                            ((ChatActivity) activity).resendMessage(message);
                        }
                    }
                };
                break;
            case R.string.longclick_menu_reply:
                menuItem.iconRes = R.drawable.chat_msg_long_click_reply;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        if (activity instanceof ChatActivity) {
                            ((ChatActivity) activity).replyMessage(message);
                        }
                    }
                };
                break;
            // Enters multi-select starting from this message, in whichever of the two supported
            // screens hosts the menu.
            case R.string.longclick_menu_more:
                menuItem.iconRes = R.drawable.chat_msg_long_click_select;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        if (activity instanceof ChatActivity) {
                            ((ChatActivity) activity).enterMultiSelect(message);
                        } else if (activity instanceof SubjectRepliesActivity) {
                            ((SubjectRepliesActivity) activity).enterMultiSelect(message);
                        }
                    }
                };
                break;
            // The local marking below runs for any host activity. Only the user feedback differs
            // between the chat screen and other screens.
            case R.string.longclick_menu_mark:
                menuItem.iconRes = R.drawable.chat_msg_long_click_later;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        // 添加到待办
                        if (activity instanceof ChatActivity) {
                            ((ChatActivity) activity).onMarkMessage();
                        } else {
                            // 非聊天页面，做吐司提示
                            Toast.makeText(activity,
                                    R.string.todo_later_tips1,
                                    Toast.LENGTH_SHORT).show();
                        }
                        // 先补全message的groupId再存储
                        if (TextUtils.isEmpty(message.groupId) && group != null) {
                            // Fills in the group id only when the message lacks one, so an
                            // existing groupId is never overwritten.
                            message.groupId = group.groupId;
                        }
                        // Runs after groupId is filled in, so the stored mark carries the group id
                        // whenever a group is known.
                        TagViewModel.markMessage(activity, message, false);
                    }
                };
                break;
            // Builds a file record from the message's file fields and passes it to the cloud-disk
            // helper.
            case R.string.longclick_menu_cloud_disk:
                menuItem.iconRes = R.drawable.chat_msg_long_click_cloud_disk;
                menuItem.listener = new MenuClickListener(labelName) {

                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        FileMsgEntity fileMsgEntity = new FileMsgEntity(
                                message);
                        KdFileInfo item = new KdFileInfo();
                        item.setFileId(fileMsgEntity.fileId);
                        item.setFileName(fileMsgEntity.name);
                        item.setFileExt(fileMsgEntity.ext);
                        // An empty size is stored as length 0. A size that fails Long.parseLong
                        // leaves the length as KdFileInfo's default.
                        if (!TextUtils.isEmpty(fileMsgEntity.size)) {
                            try {
                                item.setFileLength(Long
                                        .parseLong(fileMsgEntity.size));
                            } catch (Exception e) {
                            }
                        } else {
                            item.setFileLength(0);
                        }
                        CloudDiskHelper.saveToCloudDisk(item);
                    }
                };
                break;
            case R.string.longclick_menu_move_file:
                menuItem.iconRes = R.drawable.chat_msg_long_click_archive;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        if (activity instanceof ChatActivity) {
                            ((ChatActivity) activity).moveFile(message);
                        }
                    }
                };
                break;
            case R.string.longclick_menu_copy_url:
            // The copy and copy-URL items share this listener. The text is picked from the message
            // type and the host activity.
            case R.string.longclick_menu_copy:
                menuItem.iconRes = R.drawable.chat_msg_long_click_copy;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        CharSequence text = null;
                        // For types 2 and 23, ChatActivity takes the display text from
                        // MessageRules. SubjectRepliesActivity reads the rendered content view
                        // inside the anchor. Any other host leaves text null.
                        if (message.msgType == 2 || message.msgType == 23) {
                            if (activity instanceof ChatActivity) {
                                text = MessageRules.getMsgContentForShowing(message);
                            } else if (activity instanceof SubjectRepliesActivity) {
                                // findViewById searches the anchor and its descendants, so the
                                // long press must land on a view that contains tv_content.
                                TextView textView = anchorView.findViewById(R.id.tv_content);
                                if (textView != null) {
                                    text = textView.getText();
                                }
                            }
                        } else if (MessageRules.isVoiceCanCopy(message)) {
                            // Copies the speech-recognition result of a voice message.
                            text = new VoiceMsgEntity(message).recognizedText;
                        } else if (message instanceof AppShareMsgEntity) {
                            // The copy-URL item is offered for type-7 app shares with no light app
                            // id. It reaches this branch when the earlier type and voice checks do
                            // not match.
                            text = ((AppShareMsgEntity) message).webpageUrl;
                        }
                        // Only nonempty text is passed through TextCleaner.clean.
                        if (!TextUtils.isEmpty(text)) {
                            text = TextCleaner.clean(text);
                        }
                        // Uses the legacy android.text.ClipboardManager, which is why the
                        // deprecation warning is suppressed.
                        @SuppressWarnings("deprecation")
                        ClipboardManager cm = (ClipboardManager) activity
                                .getSystemService(Activity.CLIPBOARD_SERVICE);
                        cm.setText(text);
                    }
                };
                break;
            // Forwarded only to a ChatActivity. showFullMenu offers this item only when the chat
            // screen allows operations.
            case R.string.longclick_menu_collect_emotion:
                menuItem.iconRes = R.drawable.chat_msg_long_click_sticker;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        if (activity instanceof ChatActivity) {
                            ((ChatActivity) activity).collectEmotion(message);
                        }
                    }
                };
                break;
            // Opens the message-to-schedule dialog on the chat screen's fragment manager. It reads
            // group.groupId, so the group must be set.
            case R.string.longclick_menu_work_plan:
                menuItem.iconRes = R.drawable.chat_msg_long_click_schedule;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        if (activity instanceof ChatActivity) {
                            MessageToScheduleDialogFragment.newInstance(group.groupId, message.msgId)
                                    .show(((ChatActivity) activity).getSupportFragmentManager(), null);
                        }
                    }
                };
                break;
            // Opens the meeting light app with the message and group ids as query parameters. Like
            // the schedule item, it reads group.groupId.
            case R.string.longclick_menu_meeting:
                menuItem.iconRes = R.drawable.chat_msg_long_click_meeting;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        if (activity instanceof ChatActivity) {
                            String msgId = message.msgId;
                            String groupId = group.groupId;
                            // For msgId "m1" and groupId "g1", params becomes
                            // "source=msgToMeeting&msgId=m1&groupId=g1".
                            String params = "source=msgToMeeting&msgId=" + msgId + "&groupId=" + groupId;
                            LightAppUIHelper.goToApp(activity, MsgAppIds.meetingAppId, ResourceUtils.getString(R.string.longclick_menu_meeting), params);
                        }
                    }
                };
                break;
            // Uses the message's own groupId, not the group field, to identify the translation to
            // hide.
            case R.string.longclick_menu_hide_translate:
                menuItem.iconRes = R.drawable.chat_msg_long_click_original;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        if (activity instanceof ChatActivity) {
                            TranslateManager.getInstance().hideTranslation(message.groupId, message.msgId);
                        }
                    }
                };
                break;
            case R.string.longclick_menu_translate:
                menuItem.iconRes = R.drawable.chat_msg_long_click_translate;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        if (activity instanceof ChatActivity) {
                            // Sends the raw message content, not the display text used by copy,
                            // for translation.
                            TranslateManager.getInstance().translate(message.groupId, message.msgId, message.content);
                        }
                    }
                };
                break;
            case R.string.voice_trans_text:
                menuItem.iconRes = R.drawable.chat_msg_long_click_to_text;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        // Shows the recognition text already stored on the voice entity, keyed by
                        // msgId.
                        VoiceMsgEntity entity = new VoiceMsgEntity(message);
                        MessageActions.showVoiceText(activity, message.msgId, entity.recognizedText);
                    }
                };
                break;
            // Opens the full video player for this message. It builds a KdFileInfo with the same
            // size rule as the cloud-disk item.
            case R.string.longclick_close_sound_play:
                menuItem.iconRes = R.drawable.chat_msg_long_click_mute_play;
                menuItem.listener = new MenuClickListener(labelName) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        final VideoMsgEntity entity = new VideoMsgEntity(message);
                        KdFileInfo file = new KdFileInfo();
                        file.setFileId(entity.fileId);
                        file.setFileName(entity.name);
                        file.setFileExt(entity.ext);
                        if (!TextUtils.isEmpty(entity.size)) {
                            try {
                                file.setFileLength(Long.parseLong(entity.size));
                            } catch (Exception e) {
                            }
                        } else {
                            file.setFileLength(0);
                        }

                        // msgLen is turned into a string by concatenation. The preview URL is
                        // built from the file id with the W280 download type.
                        CompleteVideoActivity.start(activity, file,
                                entity.msgLen + "", entity.size, YzjRemoteUrlAssembler.buildDownloadUrl(entity.fileId, YzjRemoteUrlAssembler.DownloadType.W280, "xuntong"),
                                true);

                    }
                };
                break;
        }

        // Returned even when the title matched no case, so callers always receive a non-null item.
        return menuItem;
    }

    /**
     * Walks up the parent chain until a view with the given id is found. Example: for anchor →
     * frame → root with root's id matching, it returns root after three checks. It returns null
     * once a parent is not a View, such as the top of the hierarchy.
     */
    public static View findParentById(View view, int id) {
        // The starting view itself is checked first, so passing the root frame returns it
        // directly.
        if (view.getId() == id) return view;

        ViewParent parent = view.getParent();
        if (!(parent instanceof View)) return null;

        return findParentById((View) parent, id);
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of its current size. The background is drawn
     * first, then the view's own drawing on top.
     */
    private static Bitmap captureViewBitmap(View view) {
        Bitmap outBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        // A view without a background is drawn over white, so transparent areas do not come out
        // transparent in the saved PNG.
        Drawable viewBackground = view.getBackground();
        if (viewBackground != null) {
            viewBackground.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        // view.draw draws the background again if one is set. The earlier pass only matters for
        // the white fill when there is none.
        view.draw(canvas);
        return outBitmap;
    }


    /**
     * 对发送消息记录进行按发送时间排序
     */
    public static List<SendMessageItem> sortBySendTime(
            List<SendMessageItem> items) {
        // Returns null, not an empty list, for a null or empty input, so callers must check for
        // null.
        if (items == null || items.size() <= 0) {
            return null;
        }
        // Sorts the caller's list in place and returns the same list. Collections.sort is stable,
        // so items with equal sendTime keep their order.
        Collections.sort(items, new Comparator<SendMessageItem>() {
            @Override
            public int compare(final SendMessageItem first,
                               final SendMessageItem second) {
                // Ascending order by the natural order of sendTime. Example: times 3, 1, 2 come
                // out as 1, 2, 3.
                return first.sendTime.compareTo(second.sendTime);
            }
        });
        return items;
    }

    /**
     * The reduced menu offers copy, mark, relay, multi-select and collection when their checks
     * pass. Back-to-message is always added last.
     */
    public void showBasicMenu(View anchorView) {
        if (message == null) {
            return;
        }
        menuItems.clear();
        // The same copy condition used in showFullMenu. Keep the two in step with the type checks
        // in the copy listener.
        if (message.msgType == 2 || message.msgType == 23 || MessageRules.isVoiceCanCopy(message)) {
            MenuItem menuItem = createMenuItem(R.string.longclick_menu_copy,
                    anchorView);
            menuItems.add(menuItem);
        }
        if (message.ifCanMark()) {
            MenuItem menuItem = createMenuItem(R.string.longclick_menu_mark,
                    anchorView);
            menuItems.add(menuItem);
        }
        if (MessageRules.ifCanRelay(message)) {
            MenuItem menuItem = createMenuItem(R.string.longclick_menu_relay,
                    anchorView);
            menuItems.add(menuItem);
        }
        // Multi-select needs a group, because the merge rule depends on groupType.
        if (group != null && message.isCanMerge(group.groupType)) {
            MenuItem menuItem = createMenuItem(R.string.longclick_menu_more,
                    anchorView);
            menuItems.add(menuItem);
        }

        if (group != null && MessageRules.isCanCollection(message)) {
            MenuItem menuItem = createMenuItem(R.string.longclick_menu_collection,
                    anchorView);
            menuItems.add(menuItem);
        }

        // Added without any condition. Its listener acts only in SubjectRepliesActivity.
        MenuItem menuItem = createMenuItem(R.string.longclick_menu_back_to_msg,
                anchorView);
        menuItems.add(menuItem);

        // Stays false when the feature switch is off or no group is known, because support depends
        // on groupType.
        boolean canQuickEmoj = false;
        if (FeatureSwitch.isQuickExprEnabled() && group != null) {
            //是否支持快捷表情
            canQuickEmoj = MessageRules.isSupportQuickExpr(message, group.groupType);
        }

        // The second argument is 1 when the quick-expression row should be shown and 0 otherwise.
        MessageMenuDialog menuDialog = new MessageMenuDialog(activity,
                canQuickEmoj ? 1 : 0, anchorView, message, menuItems);
        menuDialog.showMenu();
    }

    /**
     * Builds the full menu. The order of the checks below is the order in which items appear.
     */
    public void showFullMenu(View anchorView) {
        if (message == null) {
            return;
        }
        menuItems.clear();
        // When direction is 1 and status is 5, the menu holds only the delete item, and every
        // other check is skipped.
        if (message.direction == 1
                && message.status == 5) {
            MenuItem menuItem = createMenuItem(R.string.longclick_menu_delete,
                    anchorView);
            menuItems.add(menuItem);
        } else {
            // Video messages get the full-player item first.
            if (message.isVideoMsg()) {
                MenuItem menuItem = createMenuItem(R.string.longclick_close_sound_play,
                        anchorView);
                menuItems.add(menuItem);
            }
            if (MessageRules.isShowVoiceTrans(message)) {
                MenuItem menuItem = createMenuItem(R.string.voice_trans_text,
                        anchorView);
                menuItems.add(menuItem);
            }
            if (message.msgType == 2 || message.msgType == 23 || MessageRules.isVoiceCanCopy(message)) {
                MenuItem menuItem = createMenuItem(R.string.longclick_menu_copy,
                        anchorView);
                menuItems.add(menuItem);
            }

            // Both checks are needed: the type must be 7, and the object must be an
            // AppShareMsgEntity for the cast. An app share with a light app id gets no copy-URL
            // item.
            if (message.msgType == 7 && message instanceof AppShareMsgEntity) {
                final AppShareMsgEntity appShareMsgEntity = (AppShareMsgEntity) message;
                if (TextUtils.isEmpty(appShareMsgEntity.lightAppId)) {
                    MenuItem menuItem = createMenuItem(R.string.longclick_menu_copy_url, anchorView);
                    menuItems.add(menuItem);
                }
            }

            // Offered only on an operable chat screen for original-emoji messages.
            if (activity instanceof ChatActivity && ((ChatActivity) activity).canOperate()
                    && MessageRules.isOriginalEmoji(message)) {
                EmotionEditModel emotionModel = new EmotionEditModel();
                FileMsgEntity fileEntity = new FileMsgEntity(message);
                // If the size does not parse, the exception is printed and fileSize stays 0, so
                // the size check below passes.
                long fileSize = 0;
                try {
                    fileSize = Long.parseLong(fileEntity.size);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 不超过10MB的表情才可收藏
                if (!emotionModel.containsEmotion(fileEntity.fileId) && fileSize <= 10485760L) {
                    // The limit is 10485760 bytes, which is 10 × 1024 × 1024. A 10485761-byte file
                    // gets no item. An emoji whose file id is already saved is skipped regardless
                    // of size.
                    MenuItem menuItem = createMenuItem(R.string.longclick_menu_collect_emotion,
                            anchorView);
                    menuItems.add(menuItem);
                }
            }

            // The reply rule takes the host activity and the group as well as the message.
            if (MessageRules.isSupportReply(activity, group, message)) {
                MenuItem menuItem = createMenuItem(R.string.longclick_menu_reply,
                        anchorView);
                menuItems.add(menuItem);
            }
            // The two cloud-disk checks are mutually exclusive on isLeftShow(), so the item
            // appears at most once. It comes here for others' files, and after relay for one's
            // own.
            if (message.isLeftShow() && MessageRules.showCloudDisk(message)) {// 提取别人发的文件
                MenuItem menuItem = createMenuItem(R.string.longclick_menu_cloud_disk,
                        anchorView);
                menuItems.add(menuItem);
            }

            if (message.ifCanMark()) {
                MenuItem menuItem = createMenuItem(R.string.longclick_menu_mark,
                        anchorView);
                menuItems.add(menuItem);
            }

            // Relay in the full menu also needs the chat screen to allow operating on this
            // specific message. The basic menu checks only the relay rule.
            if (activity instanceof ChatActivity && ((ChatActivity) activity).canOperateMessage(message)
                    && MessageRules.ifCanRelay(message)) {
                MenuItem menuItem = createMenuItem(R.string.longclick_menu_relay,
                        anchorView);
                menuItems.add(menuItem);
            }
            if (!message.isLeftShow() && MessageRules.showCloudDisk(message)) {// 提取自己发的文件
                MenuItem menuItem = createMenuItem(R.string.longclick_menu_cloud_disk,
                        anchorView);
                menuItems.add(menuItem);
            }
            // Moving a file needs a non-public-account group. The user must be the group manager
            // or the sender.
            if (group != null && !group.isPublicAccount()
                    && MessageRules.isCanMoveFile(message)
                    && (group.isGroupManagerIsMe() || !message.isLeftShow())) {
                MenuItem menuItem = createMenuItem(R.string.longclick_menu_move_file,
                        anchorView);
                menuItems.add(menuItem);
            }
            // The schedule and meeting items are always added together, both depending on the
            // work-plan rule.
            if (MessageRules.isShowWorkPlan(message)) {
                MenuItem menuItem = createMenuItem(R.string.longclick_menu_work_plan, anchorView);
                menuItems.add(menuItem);
                MenuItem item = createMenuItem(R.string.longclick_menu_meeting, anchorView);
                menuItems.add(item);
            }

            //别人的消息只有群管理员可以撤回；群禁言时只有群管理员可以撤回
            boolean allowWithdraw = activity instanceof ChatActivity && ((ChatActivity) activity).canOperate()
                    && (!message.isLeftShow() || (group != null && group.isGroupManagerIsMe()))
                    && MessageRules.ifMsgCanWithdraw(message, AccountHelper.getCurrentUserId())
                    && (group == null || !group.isGroupBanned() || (group.isGroupBanned() && group.isGroupManagerIsMe()));

            // allowWithdraw needs all four conditions: an operable chat screen, sender or manager,
            // the rule check, and the ban check. A null group passes the ban check. A banned group
            // passes only for its manager, so even a user's own message cannot be withdrawn there.
            if (allowWithdraw) {
                MenuItem menuItem = createMenuItem(R.string.longclick_menu_withdraw, anchorView);
                menuItems.add(menuItem);
            }

            // The translate and hide-translation checks differ only in translationState == 2, so
            // at most one of the two items appears.
            if (FeatureSwitch.isTranslateEnabled() && (message.msgType == 2 || message.msgType == 23) && !(message instanceof CharExprMsgEntity) && message.translationState != 2) {
                MenuItem menuItem = createMenuItem(R.string.longclick_menu_translate, anchorView);
                menuItems.add(menuItem);
            }

            if (FeatureSwitch.isTranslateEnabled() && (message.msgType == 2 || message.msgType == 23) && !(message instanceof CharExprMsgEntity) && message.translationState == 2) {
                MenuItem menuItem = createMenuItem(R.string.longclick_menu_hide_translate, anchorView);
                menuItems.add(menuItem);
            }

            // Collection needs a known group as well as the message rule.
            if (group != null && MessageRules.isCanCollection(message)) {
                MenuItem menuItem = createMenuItem(R.string.longclick_menu_collection, anchorView);
                menuItems.add(menuItem);
            }

            // Delete is always present in this branch, after all conditional items.
            MenuItem menuItem = createMenuItem(R.string.longclick_menu_delete,
                    anchorView);
            menuItems.add(menuItem);

            // Multi-select is placed last, after delete.
            if (group != null && message.isCanMerge(group.groupType)) {
                MenuItem item = createMenuItem(R.string.longclick_menu_more, anchorView);
                menuItems.add(item);
            }
        }

        // Computed the same way as in showBasicMenu. It also applies to the delete-only branch
        // above.
        boolean canQuickEmoj = false;
        if (FeatureSwitch.isQuickExprEnabled() && group != null) {
            //是否支持快捷表情
            canQuickEmoj = MessageRules.isSupportQuickExpr(message, group.groupType);
        }

        // The dialog gets the shared list, so the list must not be cleared while this menu is on
        // screen.
        MessageMenuDialog menuDialog = new MessageMenuDialog(activity,
                canQuickEmoj ? 1 : 0, anchorView, message, menuItems);
        menuDialog.showMenu();
    }

    /**
     * A single-item menu with only the schedule action and no quick-expression row. Its click
     * still needs the group to be set.
     */
    public void showWorkPlanMenu(View anchorView) {
        if (message == null) {
            return;
        }
        menuItems.clear();
        MenuItem menuItem = createMenuItem(R.string.longclick_menu_work_plan,
                anchorView);
        menuItems.add(menuItem);
        MessageMenuDialog menuDialog = new MessageMenuDialog(activity,
                0, anchorView, message, menuItems);
        menuDialog.showMenu();
    }

    /**
     * A single-item menu with only delete and no quick-expression row. The deletion itself happens
     * only on a ChatActivity host.
     */
    public void showDeleteMenu(View anchorView) {
        if (message == null) {
            return;
        }
        menuItems.clear();

        MenuItem menuItem = createMenuItem(R.string.longclick_menu_delete,
                anchorView);
        menuItems.add(menuItem);
        MessageMenuDialog menuDialog = new MessageMenuDialog(activity,
                0, anchorView, message, menuItems);
        menuDialog.showMenu();
    }

    /**
     * Returns the group set through setGroup, possibly null.
     */
    public Group getGroup() {
        return group;
    }

    /**
     * Accepts null. A null group hides the group-dependent items and turns off sharing on relay.
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * Used only by the relay action.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Must be non-null before any show method, which otherwise returns without showing anything.
     */
    public void setMessage(RecMessageItem message) {
        this.message = message;
    }

    /**
     * Base listener for every menu item. Subclasses call super.onClick first, so each click logs
     * its analytics event before its action runs.
     */
    static abstract class MenuClickListener implements View.OnClickListener {
        /**
         * The item title resolved in the "zh" locale by createMenuItem.
         */
        String label;

        public MenuClickListener(String label) {
            this.label = label;
        }

        @Override
        public void onClick(View v) {
            // Every item reports under the same event name. Items are told apart only by the
            // label.
            Analytics.instance.trackEvent("im_message_more_mobile", label);
        }
    }
}
