/*
 * Answers single-row queries by taking the user id out of the conditions and reading that user's
 * record from UserMetaInfoManager, so no database table is read here.
 */
package com.daltedex.andes.model.metainfo;

import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.List;

/**
 * DBFlow's table of {@link UserMetaInfo} (the class DBFlow's processor generates): its rows are the
 * user records that {@link UserMetaInfoManager} keeps, looked up by user id.
 */
public final class UserMetaInfo_Table extends ModelAdapter<UserMetaInfo> {
    public static final Property<String> userId = new Property<>(UserMetaInfo.class, "userId");

    @Override
    public UserMetaInfo querySingle(List<Operator<?>> conditions) {
        String id = null;
        // Only conditions on the userId column count; if several name it, the last one wins, and
        // with none the result is null.
        for (Operator<?> condition : conditions) {
            if (userId.getName().equals(condition.columnName())) {
                id = (String) condition.value();
            }
        }
        return id == null ? null : UserMetaInfoManager.getInst().getUserMetaInfoByUserId(id);
    }
}
