/*
 * Holds one stored account entry and converts it to and from a JSON string whose keys match the
 * field names, except that the top flag is written as isTop.
 */
package model.password;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Password implements Serializable {
    private int id;
    private long createDate;
    private String title;
    private String userName;
    private String password;
    private String note;
    private String groupName;
    private boolean top = false;

    /**
     * id, isTop and groupName are optional, defaulting to 0, false and "Default"; createDate,
     * title, userName, password and note are required, and a missing one makes getLong or
     * getString throw JSONException. Malformed text throws from the JSONObject constructor.
     */
    public static Password fromJson(String str) throws JSONException {
        Password entry = new Password();
        JSONObject json = new JSONObject(str);
        entry.setId(json.optInt("id", 0));
        entry.setCreateDate(json.getLong("createDate"));
        entry.setTitle(json.getString("title"));
        entry.setUserName(json.getString("userName"));
        entry.setPassword(json.getString("password"));
        entry.setNote(json.getString("note"));
        entry.setTop(json.optBoolean("isTop", false));
        entry.setGroupName(json.optString("groupName", "Default"));

        return entry;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getPassword() {
        return password;
    }

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isTop() {
        return top;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(boolean isTop) {
        top = isTop;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Writes the same eight keys that fromJson reads, so its output parses back. A JSONException
     * is only printed, and whatever was put before it is still returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("createDate", createDate);
            json.put("title", title);
            json.put("userName", userName);
            json.put("password", password);
            json.put("note", note);
            json.put("isTop", top);
            json.put("groupName", groupName);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "Password [id=" + id + ", createDate=" + createDate + ", title=" + title + ", userName=" + userName + ", password=" + password + ", note=" + note + ", groupName=" + groupName + ", isTop=" + top + "]";
    }
}
