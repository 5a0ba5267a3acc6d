/*
 * Holds one adapter row: a ContentJson payload, an int style that picks its view type, three flags
 * and a nested list of rows. Setters return this, so a row can be built in one chain, as in new
 * cacheData().setStyle(STYLE_LOADER).
 */
package id.go.garledor.simp.main.adapter;

import id.go.garledor.simp.utils.ContentJson;

import java.util.ArrayList;

public class cacheData {

    ContentJson data;
    /**
     * Starts as an empty list; setDatas replaces the reference rather than copying entries.
     */
    ArrayList<cacheData> cacheDatas = new ArrayList<>();
    /**
     * Stays 0 unless set, and KartuPenugasanAdapter renders style 0 as a data card.
     */
    private int style = 0;
    private boolean animation = false;
    private boolean editable = false;
    private boolean removeable = false;

    public cacheData setData(ContentJson data){
        this.data = data;
        return this;
    }

    public ContentJson getData(){
        return data;
    }

    public cacheData setStyle(int style){
        this.style = style;
        return this;
    }

    public cacheData setAnimation(boolean animation){
        this.animation = animation;
        return this;
    }

    public cacheData setEditable(boolean editable){
        this.editable = editable;
        return this;
    }

    public cacheData setRemoveable(boolean removeable){
        this.removeable = removeable;
        return this;
    }

    public int getStyle(){
        return this.style;
    }

    public cacheData setDatas(ArrayList<cacheData> datas){
        this.cacheDatas = datas;
        return this;
    }

    public boolean getAnimation(){
        return this.animation;
    }

    public boolean getEditable(){
        return  this.editable;
    }

    public boolean getRemoveable(){
        return this.removeable;
    }

    public ArrayList<cacheData> getDatas(){
        return this.cacheDatas;
    }
}
