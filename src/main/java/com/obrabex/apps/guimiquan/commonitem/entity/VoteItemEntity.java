/*
 * A text post item with approve and oppose tallies. approve and oppose each add one to their own
 * count, and the package setters overwrite them. copy takes both counts, after the text and base
 * fields, only when the source is another VoteItemEntity.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

public class VoteItemEntity extends TextItemEntity {
    private static final long serialVersionUID = 2L;

    private int _approveNum;
    private int _opposeNum;

    public VoteItemEntity(String id){
        super(id);
    }

    public void approve(){
        ++_approveNum;
    }

    public void oppose(){
        ++_opposeNum;
    }

    public int getApproveNum(){
        return _approveNum;
    }

    public int getOpposeNum(){
        return _opposeNum;
    }
    
    void setApproveNum(int num){
        _approveNum = num;
    }
    
    void setOpposeNum(int num){
        _opposeNum = num;
    }

	@Override
	public void copy(PostItemBaseEntity entity) {
		super.copy(entity);
		if(entity instanceof VoteItemEntity){
			VoteItemEntity voteItemEntity =   (VoteItemEntity)entity;
			this._approveNum = voteItemEntity._approveNum;
			this._opposeNum = voteItemEntity._opposeNum;
		}
	}
}
