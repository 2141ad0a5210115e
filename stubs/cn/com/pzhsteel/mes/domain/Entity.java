// Stand-in for the entity contract of a library that is not served.
package cn.com.pzhsteel.mes.domain;

import java.util.Date;

public interface Entity {
    String getId();

    void setId(String id);

    /**
     * Checks the entity before it is stored.
     */
    void validate();

    Date getCreated();

    void setCreated(Date created);

    String getLastUpdater();

    void setLastUpdater(String lastUpdater);
}
