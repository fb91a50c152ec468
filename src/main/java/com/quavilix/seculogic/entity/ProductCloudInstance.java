/*
 * Plain data holder for one instance in a product cloud view: group, name, color, host, IP, event
 * level, an optional server name, an optional process id list and tooltip text. Each constructor
 * sets a different subset of these. Fields it does not take keep their defaults, which are null, 0
 * for eventLevel and an empty tooltip, so readers must allow for null host, IP and pid list.
 */
package com.quavilix.seculogic.entity;

import com.google.common.base.Splitter;

import java.util.List;

public class ProductCloudInstance {

    public String      group             = null;
    public String      name              = null;
    public String      color             = null;
    public int         eventLevel        = 0;
    public String      hostName          = null;
    public String      sysmonServerName  = null;
    public String      ip                = null;
    /**
     * Null unless a constructor supplies ids.
     */
    public List<String> pidList          = null;
    public String      tooltip           = "";

    public ProductCloudInstance( ) {

    }

    /**
     * The tooltip defaults to the name here and only here; the other constructors take it as an
     * argument.
     */
    public ProductCloudInstance( String group, String name, String color ) {
        this.group      = group;
        this.name       = name;
        this.color      = color;
        tooltip         = name;
    }

    public ProductCloudInstance( String group, String name, String color, String hostName, String ip, String tooltip  ) {
        this.group      = group;
        this.name       = name;
        this.color      = color;
        this.hostName   = hostName;
        this.ip         = ip;
        this.tooltip    = tooltip;
    }

    /**
     * Splits pids on commas, trimming and dropping empty pieces: "12, 34,,56" gives [12, 34, 56].
     * An empty string leaves pidList null, and a null pids throws a NullPointerException. The list
     * Guava's splitToList returns cannot be modified.
     */
    public ProductCloudInstance( String group, String name, String color, String hostName, String ip, String pids, String tooltip ) {
        this.group      = group;
        this.name       = name;
        this.color      = color;
        this.hostName   = hostName;
        this.ip         = ip;
        this.tooltip    = tooltip;

        if( !pids.isEmpty( ) ) {
            pidList      = Splitter.on( "," ).omitEmptyStrings( ).trimResults( ).splitToList( pids );
        }
    }

    public ProductCloudInstance( String group,
                                 String name,
                                 String color,
                                 String hostName,
                                 int eventLevel,
                                 String tooltip  ) {
        this.group      = group;
        this.name       = name;
        this.color      = color;
        this.hostName   = hostName;
        this.eventLevel = eventLevel;
        this.tooltip    = tooltip;
    }

    public ProductCloudInstance( String group,
                                 String name,
                                 String color,
                                 String hostName,
                                 int eventLevel,
                                 String sysmonServerName,
                                 String tooltip  ) {
        this.group            = group;
        this.name             = name;
        this.color            = color;
        this.hostName         = hostName;
        this.eventLevel       = eventLevel;
        this.sysmonServerName = sysmonServerName;
        this.tooltip          = tooltip;
    }

    /**
     * The given list is stored by reference in pidList, so later changes to it show here.
     */
    public ProductCloudInstance( String group,
                                 String name,
                                 String color,
                                 String hostName,
                                 int eventLevel,
                                 String sysmonServerName,
                                 List<String> pciList,
                                 String tooltip  ) {
        this.group            = group;
        this.name             = name;
        this.color            = color;
        this.hostName         = hostName;
        this.eventLevel       = eventLevel;
        this.sysmonServerName = sysmonServerName;
        this.pidList          = pciList;
        this.tooltip          = tooltip;

    }

    /**
     * Leaves out pidList and tooltip.
     */
    @Override
    public String toString( ) {
        return "ProductCloudInstance{" +
                "group='" + group + '\'' +
                ", name='" + name + '\'' +
                ", color='" + color + '\'' +
                ", eventLevel=" + eventLevel +
                ", hostName='" + hostName + '\'' +
                ", sysmonServerName='" + sysmonServerName + '\'' +
                ", ip='" + ip + '\'' +
                '}';
    }
}
