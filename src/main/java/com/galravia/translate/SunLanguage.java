/*
 * Immutable language entry that pairs a code with a display name and is compared by value.
 */
package com.galravia.translate;

import java.io.Serializable;
import java.util.Objects;

public class SunLanguage implements Serializable {
    private final String code;
    private final String name;

    public SunLanguage(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Requires the exact class, so a subclass instance never equals a SunLanguage. Both fields
        // may be null, which Objects.equals handles, and hashCode uses the same two fields so
        // equal objects get equal hashes.
        if (obj == null || !obj.getClass().equals(SunLanguage.class)) {
            return false;
        }
        SunLanguage other = (SunLanguage) obj;
        return Objects.equals(this.code, other.code) &&
                Objects.equals(this.name, other.name);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(code, name);
    }


}
