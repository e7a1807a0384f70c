package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Guide folder whose children are built from a LineupFolder. It loads itself through the host
 * registry and applies detail results to its children.
 */
public final class NodeGroup extends GuideFolder implements ConfigCallback, RequestListener {
   private int folderId;
   private boolean loaded = false;
   private GuideManager host;
   private boolean chapterized;

   public NodeGroup() {
      super((String)null, (GuideFolder)null);
      this.loaded = true;
   }

   NodeGroup(GuideManager host) {
      super((String)null, (GuideFolder)null);
      this.host = host;
      this.loaded = true;
   }

   private NodeGroup(GuideManager host, GuideFolder parent, LineupFolder folder) {
      super(folder.name, parent);
      this.host = host;
      this.folderId = folder.id;
      this.applyState(folder);
   }

   /**
    * Integer values are matched against each child's getIndex(), giving the position or -1. Other
    * values use the folder's own lookup. Every child must be a MediaState.
    */
   public final synchronized int indexOf(Object value) {
      if(value instanceof Integer) {
         if(super.children != null) {
            int id = ((Integer)value).intValue();
            int count = super.children.size();

            for(int i = 0; i < count; ++i) {
               if(id == ((MediaState)super.children.elementAt(i)).getIndex()) {
                  return i;
               }
            }
         }

         return -1;
      } else {
         return super.indexOf(value);
      }
   }

   /**
    * Rebuilds the children from the folder. Entries pointing to an external lineup, or holding
    * neither a folder nor a channel, are skipped, so positions can differ from the source array. A
    * null name keeps the current name and chapterized flag.
    */
   public final synchronized void applyState(LineupFolder folder) {
      if(folder.name != null) {
         super.name = folder.name;
         this.chapterized = folder.chapterizedContent;
      }

      if(folder.children != null) {
         int count = folder.children.length;
         if(super.children == null) {
            super.children = new Vector();
         } else {
            // setSize(0) empties the existing Vector instead of replacing it.
            super.children.setSize(0);
         }

         super.children.ensureCapacity(count);

         for(int i = 0; i < count; ++i) {
            ListingEntry entry = folder.children[i];
            BaseItem item;
            if(entry.folder != null) {
               LineupFolder subFolder = entry.folder;
               NodeGroup group;
               if(subFolder.externalLineupUrl != null) {
                  group = null;
               } else {
                  group = new NodeGroup(this.host, this, subFolder);
               }

               if(group != null) {
                  item = new ReferenceNode(group, subFolder);
               } else {
                  item = null;
               }
            } else if(entry.channel != null) {
               item = new Channel(entry.channel);
            } else {
               item = null;
            }

            if(item != null) {
               super.children.addElement(item);
            }
         }

         super.children.trimToSize();
      } else if(folder.noChildren) {
         super.children = new Vector(0);
      }

      // This calls the superclass requestLoad. The override below would send nothing here because
      // children is non-null.
      if(super.children != null) {
         this.loaded = false;
         super.requestLoad();
      }

   }

   /**
    * Sends a lineup request only while not loaded, with no children yet and a folderId other than
    * -1. loaded records whether the send was accepted, so a refused send can be tried again.
    */
   public final synchronized void requestLoad() {
      if(!this.loaded && super.children == null && this.folderId != -1) {
         this.loaded = this.host.getRegistry().sendLineupRequestWithDefaults(this.host.getGuideName(), this.folderId, 2, this, (Object)null);
      }

   }

   /**
    * Asks for missing details of items in [start, end), with end clamped to the child count. If
    * not loaded, it only triggers a load and returns true. Mode 1 sends no deadline (-1); any
    * other mode allows 3500 ms.
    */
   public final boolean fetchRange(int start, int end, int rangeStart, int rangeEnd, int mask, int mode) {
      boolean result = true;
      if(!this.isLoaded()) {
         this.requestLoad();
      } else {
         int limit = Math.min(end, this.getCount());
         int size = limit - start;
         IntList ids = new IntList(size);
         Hashtable items = new Hashtable(size);
         // Holds the OR of missing flags, then the smallest start and largest end of missing
         // ranges. MAX_VALUE and 0 are the starting points for min and max.
         int[] summary = new int[]{0, Integer.MAX_VALUE, 0};

         for(int i = start; i < limit; ++i) {
            MediaState item = this.getItem(i);
            collectItem(item, mask, rangeStart, rangeEnd, ids, items, summary);
         }

         long deadline = mode != 1?System.currentTimeMillis() + 3500L:-1L;
         int flags = summary[0];
         int missingStart = summary[1];
         int missingEnd = summary[2];
         // A request goes out only if an item was collected and one of bits 1, 2, 4 or 16 is set
         // (23 = 1|2|4|16).
         if(!ids.isEmpty() && (flags & 23) != 0) {
            // Without bit 16 or a non-empty range, the range is sent as 0..0.
            boolean hasRange = (flags & 16) != 0 && missingStart < missingEnd;
            if(!hasRange) {
               missingEnd = 0;
               missingStart = 0;
            }

            result = this.host.getRegistry().sendLineupDetailRequestWithTimeout(this.host.getGuideName(), ids.toArray(), missingStart, missingEnd, (flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0, hasRange, deadline, this, items);
         } else {
            result = true;
         }
      }

      return result;
   }

   /**
    * Adds one item to the request and merges its missing flags and range into summary. Items with
    * index -1 are skipped. With bit 16 in mask, enabled items must be Channels.
    */
   private static void collectItem(MediaState item, int mask, int rangeStart, int rangeEnd, IntList ids, Hashtable items, int[] summary) {
      int index;
      if((index = item.getIndex()) == -1) {
         return;
      }

      int flags = ((BaseItem)item).missingFlags() & mask;
      int missingStart = 0;
      int missingEnd = 0;
      if((mask & 16) != 0 && item.isEnabled()) {
         Channel channel = (Channel)item;
         if(channel.hasItems()) {
            ItemCursor cursor;
            if((cursor = channel.openCursor(rangeStart, rangeEnd)) != null) {
               // Starting inverted lets the min/max below narrow to positions actually found. If
               // none are found, start >= end and no range is flagged.
               missingStart = rangeEnd;
               missingEnd = rangeStart;

               // Narrow the missing range down to the positions where the cursor has no item
               while(cursor.position < rangeEnd) {
                  if(!(cursor.position < cursor.limit) || cursor.index >= cursor.items.length || cursor.items[cursor.index].width > cursor.position) {
                     missingStart = Math.min(missingStart, cursor.position);
                  }

                  if(cursor.current() == null) {
                     missingEnd = Math.max(missingEnd, cursor.position);
                  }
               }
            } else {
               // Without a cursor, the whole requested range counts as missing.
               missingStart = rangeStart;
               missingEnd = rangeEnd;
            }
         }
      }

      // Only a non-empty range sets bit 16 and widens the shared range in summary.
      if(missingStart < missingEnd) {
         flags |= 16;
         summary[1] = Math.min(summary[1], missingStart);
         summary[2] = Math.max(summary[2], missingEnd);
      }

      ids.add(index);
      // Keyed by index so the detail result can be matched back to its item.
      items.put(new Integer(index), item);
      summary[0] |= flags;
   }

   public final boolean isPlaylist() {
      return this.chapterized;
   }

   public final synchronized void applyChildren(Hashtable table) {
      super.applyChildren(table);
   }

   protected final void appendPath(int length, StringBuffer buffer) {
      if(super.parent == null) {
         buffer.ensureCapacity(length + 1);
         buffer.append('/');
      } else {
         super.parent.appendPath(length + 11, buffer);
         buffer.append('@').append(this.folderId).append('/');
      }

   }

   /**
    * Applies the lineup, hands it to the host, then notifies listeners with code 1.
    */
   public final void handleResult(ej lineup, GuideRequest request, Object context) {
      this.applyState(lineup);
      this.host.loadGuides(lineup);
      this.host.notifyListeners(1, 0, this);
   }

   /**
    * Clearing loaded lets a later requestLoad send again. The error is reported outside the lock.
    */
   public final void handleEncodeFailure(Exception error, GuideRequest request, Object context) {
      synchronized(this) {
         this.loaded = false;
      }

      this.host.notifyError(1, error, this);
   }

   /**
    * context is the Hashtable built in fetchRange. An update applies only if the item still has
    * that index. changes accumulates, so each notification carries every bit changed so far in
    * this result.
    */
   public final void handleResult(ArrayHolder result, LineupDetailRequest request, Object context) {
      if(result.configs != null) {
         Hashtable items = (Hashtable)context;
         int count = result.configs.length;
         int changes = 0;

         for(int i = 0; i < count; ++i) {
            ScreenConfig update = result.configs[i];
            int id;
            BaseItem item = (BaseItem)items.get(new Integer(id = update.id));
            if(id == item.getIndex()) {
               changes |= item.applyUpdate(update);
               this.host.notifyListeners(3, changes, item);
            }
         }

      }
   }

   /**
    * Reports error code 3 for every item that was in the failed request.
    */
   public final void onFailure(Exception error, LineupDetailRequest request, Object context) {
      Enumeration elements = ((Hashtable)context).elements();

      while(elements.hasMoreElements()) {
         this.host.notifyError(3, error, (BaseItem)elements.nextElement());
      }

   }
}
