/*
 * Stores JSON strings in a SqlConnection under string keys and wraps each string in a ContentJson
 * when it is read. The ST_ constants name the app's sections. The prefix methods treat a key as
 * the start of a family of entries. The connection sits in a static field, so a Storage must be
 * constructed before any call, and the newest instance's connection serves all instances.
 */
package id.go.garledor.simp.utils;

import java.util.ArrayList;
import java.util.List;

public class Storage {

    private static SqlConnection appDB;

    public static final String ST_USER = "user";
    public static final String ST_PROFILE = "profile";
    public static final String ST_DASHBOARD = "dashboard";
    public static final String ST_INSTRUKSI = "instruksi";
    public static final String ST_INFORMASI = "informasi";

    public Storage(SqlConnection connection){
        appDB = connection;
    }

    public void setCurrentUser(String message){
        setDataReplace(message, ST_USER);
    }

    public ContentJson getCurrentUser(){
        return getData(ST_USER);
    }

    /**
     * Takes the key first, while setDataReplace takes the content first; both pass content then
     * key to the connection.
     */
    public void setData (String Content_Key, String currentContent){
        appDB.setContent(currentContent, Content_Key);
    }

    public ContentJson getData(String key){
        String json = appDB.getContent(key);
        if(json != null) return new ContentJson(json);
        else return null;
    }

    /**
     * Removing first leaves one entry for the key rather than adding a second beside the old one.
     */
    public void setDataReplace (String currentContent, String Content_Key){
        removeData(Content_Key);
        appDB.setContent(currentContent, Content_Key);
    }

    /**
     * Returns null rather than an empty list when the connection returns null; each element is
     * converted with toString.
     */
    public ArrayList<ContentJson> getDataAll(String key){
        List json = appDB.getContentStartWith(key);
        if(json != null){
            ArrayList<ContentJson> result = new ArrayList<>();
            for(int i = 0; i < json.size(); i++){
                result.add(new ContentJson(json.get(i).toString()));
            }
            return result;
        }else return null;
    }

    public void removeData(String key){
        appDB.removeContentAll(key);
    }

    public void removeDataStartWith(String key){
        appDB.removeContentAllStartWith(key);
    }

    public void removeDataAll(String key){
        removeData(key);
        removeDataStartWith(key);
    }

    public void removeDataBeforeToday(String key){
        appDB.removeContentBeforeCurrentAllStartWith(key);
    }

    public void clearAllData(){
        removeDataAll(ST_USER);
        removeDataAll(ST_PROFILE);
        removeDataAll(ST_DASHBOARD);
        removeDataAll(ST_INSTRUKSI);
        removeDataAll(ST_INFORMASI);
    }

}
