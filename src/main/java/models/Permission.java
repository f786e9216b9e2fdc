package models;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

import com.avaje.ebean.Ebean;

import play.db.ebean.Model;

@Entity
public class Permission extends Model {

    @Id
    private Long id;
    private String phone;
    private String token;
    private Date createtime;

    public static Finder<Long, Permission> find = new Finder<Long, Permission>(Long.class, Permission.class);

    /** The permission of that phone and token created less than limit milliseconds ago, else null. */
    public static Permission findByToken(String phone, String token, long limit) {
        // Strictly newer than now minus limit; findUnique throws if two rows match, so a phone and
        // token pair must stay unique.
        return find.where().eq("phone", phone).eq("token", token)
                .gt("createtime", new Date(System.currentTimeMillis() - limit)).findUnique();
    }

    /** Deletes every permission created limit milliseconds ago or earlier. */
    public static void del(long limit) {
        // The boundary matches findByToken: a row exactly limit old is deleted and no longer
        // found. All expired rows are loaded before deleting.
        Ebean.delete(find.where().le("createtime", new Date(System.currentTimeMillis() - limit)).findList());
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}
