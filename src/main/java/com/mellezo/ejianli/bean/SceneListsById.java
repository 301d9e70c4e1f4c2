/*
 * Holds a list of Name entries, each wrapping a single name string.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class SceneListsById implements Serializable {
    public List<Name> names;

    public class Name implements Serializable {
        public String name;
    }
}
