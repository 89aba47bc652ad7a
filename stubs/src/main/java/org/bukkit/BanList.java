// Stand-in for Paper: the names banned.
package org.bukkit;

import java.util.Date;
import java.util.concurrent.ConcurrentSkipListSet;

public class BanList extends ConcurrentSkipListSet<String> {

    public enum Type { NAME }

    public void addBan(String target, String reason, Date expires, String source) { add(target); }
}
