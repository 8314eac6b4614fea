/*
 * Serializable holder for one user's profile: name, icon, completion degree, id, birth date,
 * hometown, about text and two label lists. The constructor sets every field once, so the whole
 * profile can travel as a single object in an Intent extra or Bundle.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;

import java.io.Serializable;
import java.util.List;

/**
 * @brief 用户信息Entity
 */
public class UserInfoEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String _userName;
    private String _userIcon;
    private int _completeDegree; //完整度
    private String _guimiId;
    private String _birth;
    private String _homeTown;
    private String _about;
    private List<LabelEntity> _individualLabelList;
    private List<LabelEntity> _interestedLabelList;

    /**
     * The two lists are stored as the caller passed them and are not copied, so later changes to
     * those lists show through this object.
     */
    public UserInfoEntity(String userName, String userIcon, int completeDegree, String guimiId, String birth, String hometown, String about, List<LabelEntity> individualLabelList, List<LabelEntity> interestedLabelList){
        _userName = userName;
        _userIcon = userIcon;
        _completeDegree = completeDegree;
        _guimiId = guimiId;
        _birth = birth;
        _homeTown = hometown;
        _about = about;
        _individualLabelList = individualLabelList;
        _interestedLabelList = interestedLabelList;
    }
}
