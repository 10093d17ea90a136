/*
 * Wraps a single group name, null until setGroupName, with a readable string form.
 */
package model.password;

public class PasswordGroup {
    private String groupName;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String toString() {
        return "PasswordGroup [groupName=" + groupName + "]";
    }
}
