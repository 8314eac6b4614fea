/*
 * Wraps one row of a talkable list, built from an address-book contact, a group or a topic group,
 * so a list can show name, icon and intro the same way for all three. Each private source
 * constructor maps its source onto the shared fields through the eight-argument constructor. It
 * sets a type code (1 contact, 2 group, 3 topic group) and keeps the source in its matching public
 * field, leaving the other two null. Instances come only from the public static factories, and the
 * highlight string is set later for search display.
 */
package com.obrabex.apps.guimiquan.mine.friend.common;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.group.GroupBaseEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.libs.addressBook.AddressBookData;

/**
 *
 * 本实体需要支持 自定义通讯录类型 以及 单聊|群组|话题群组等类型数据展示要求
 */
public class TalkableItemEntity {
    private String name;                            // 显示名称
    private String showName;                        // 通讯录真名|通讯录自定义名称--搜索时使用
    private String gmqId;
    private String iconUrl;
    private String about;                           // 简介|用户签名|用户昵称--搜索时使用
    private String uid;
    private String letter;                          // 首字母

    private String highLightString;                         // 需要高亮显示的字符串

    public AddressBookData addressBookData = null;  // 通讯录数据，不用请赋空
    public GroupBaseEntity groupBaseEntity = null;
    public TopicGroupMineEntity topicGroupEntity = null;

    private int type;                 // item 类型

    private TalkableItemEntity(String name, String showName, String gmqId, String iconUrl, String about, String uid, String letter, int type) {
        this.name = name;
        this.showName = showName;
        this.gmqId = gmqId;
        this.iconUrl = iconUrl;
        this.about = about;
        this.uid = uid;
        this.letter = letter;
        this.type = type;
    }

    public static TalkableItemEntity createTalkableItemEntity(AddressBookData data) {
        return new TalkableItemEntity(data);
    }

    public static TalkableItemEntity createTalkableItemEntity(GroupBaseEntity data) {
        return new TalkableItemEntity(data);
    }

    public static TalkableItemEntity createTalkableItemEntity(TopicGroupMineEntity data) {
        return new TalkableItemEntity(data);
    }


    private TalkableItemEntity(AddressBookData addressBookData) {
        // Contact icon URLs are stored as given, unlike group and topic-group icons, which go
        // through getCompatibleUrl.
        this(addressBookData.getName(), addressBookData.getShowName(), addressBookData.getGmqId(), addressBookData.getIconURL(), addressBookData.getAbout(), addressBookData.getUid(), addressBookData.getLetter(), 1);
        this.addressBookData = addressBookData;
    }

    private TalkableItemEntity(GroupBaseEntity groupBaseEntity) {
        // A group has no gmq id, intro or index letter, so empty strings are stored. The group id
        // serves as uid, and the group name fills both name fields.
        this(groupBaseEntity.getGroupName(), groupBaseEntity.getGroupName(),"" , getCompatibleUrl(groupBaseEntity.getIconUrl()), "", groupBaseEntity.getGroupId(), "", 2);

        this.groupBaseEntity = groupBaseEntity;
    }

    private TalkableItemEntity(TopicGroupMineEntity topicGroupEntity) {
        // A topic group uses its description as both names and its cover as the icon.
        this(topicGroupEntity.getTopicGroupEntity().getDescription(), topicGroupEntity.getTopicGroupEntity().getDescription(),"" , getCompatibleUrl(topicGroupEntity.getTopicGroupEntity().getCover()), "", topicGroupEntity.getTopicGroupEntity().getId(), "", 3);

        this.topicGroupEntity = topicGroupEntity;
    }

    public String getName() {
        return name;
    }

    public String getShowName() {
        return showName;
    }

    public String getGmqId() {
        return gmqId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Turns a relative path into a CDN URL and returns absolute http or https URLs unchanged.
     * Example: "img/a.png" has no scheme and no leading slash, so it becomes ServerCfg.CDN +
     * "/img/a.png"; "/img/a.png" gets only the CDN prefix.
     */
    private static String getCompatibleUrl(String src) {
        if (!src.startsWith("http://") && !src.startsWith("https://")) {
            if (!src.startsWith("/")) {
                src = "/" + src;
            }
            src = ServerCfg.CDN + src;
        }
        return src;
    }

    public String getAbout() {
        return about;
    }

    public String getUid() {
        return uid;
    }

    public String getLetter() {
        return letter;
    }

    /**
     * 设置需要高亮显示的字符
     * @param highLightString
     */
    public void setHighLightString(String highLightString) {
        this.highLightString = highLightString;
    }

    public String getHighLightString() {
        return highLightString;
    }

    public int getType() {
        return type;
    }
}
