/*
 * Turns a role into a fresh mutable map under the server's field names, ready to go into a request
 * body.
 */
package gamesdk.core.logic.common.util;

import com.zaldenia.sdk.bean.RoleInfo;

import java.util.HashMap;
import java.util.Map;

public class RoleDataMapper {
    /** The role's fields under the server's names; empty for no role. */
    public static Map<String, Object> toMap(RoleInfo roleInfo) {
        Map<String, Object> map = new HashMap<>();
        if (roleInfo == null) return map;
        // Values go in as the getters return them, nulls included, since HashMap accepts null
        // values.
        map.put("role_id", roleInfo.getRole_id());
        map.put("role_name", roleInfo.getRole_name());
        map.put("role_level", roleInfo.getRole_level());
        map.put("server_id", roleInfo.getServer_id());
        map.put("server_name", roleInfo.getServer_name());
        return map;
    }
}
