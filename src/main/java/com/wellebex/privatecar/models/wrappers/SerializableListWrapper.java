package com.wellebex.privatecar.models.wrappers;

import java.io.Serializable;
import java.util.List;

/**
 * Carries a list as one Serializable intent extra; the items must be Serializable too.
 */
public class SerializableListWrapper<T> implements Serializable {
    private List<T> list;

    public SerializableListWrapper(List<T> list) {
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }
}
