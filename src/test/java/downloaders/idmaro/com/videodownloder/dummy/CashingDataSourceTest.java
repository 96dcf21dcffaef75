/*
 * Runs the cache database through a full cycle on Robolectric's application context. It creates
 * two entries, marks one Complete, deletes the other and then clears the table, checking the
 * listed rows and the incomplete count after each step.
 */
package downloaders.idmaro.com.videodownloder.dummy;

import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CashingDataSourceTest {
    @Test
    public void createListUpdateDeleteAndCountIncomplete() {
        CashingDataSource db = new CashingDataSource(RuntimeEnvironment.getApplication());
        db.open();
        VideoCash a = db.createVideoCash("a", "a.mp4", "http://x/a", "Playing", "id1", "0;0", 0, "img");
        db.createVideoCash("b", "b.mp4", "http://x/b", "Playing", "id2", "0;0", 0, "img");
        assertEquals("id1", a.getVideoId());
        assertEquals(2, db.getCountIncomplete());
        a.setState("Complete");
        a.setData("5;5");
        db.UpdateVedio(a);
        List<VideoCash> all = db.getAllVedio();
        assertEquals(2, all.size());
        // The row created first must come first in the list.
        assertEquals(a.getId(), all.get(0).getId());
        assertEquals("Complete", all.get(0).getState());
        assertEquals("5;5", all.get(0).getData());
        // Only b is still incomplete, since a's update stored the state Complete.
        assertEquals(1, db.getCountIncomplete());
        db.deleteVedio(all.get(1));
        assertEquals(1, db.getAllVedio().size());
        // Deleting b leaves only a, which is Complete, so the count drops from 1 to 0.
        assertEquals(0, db.getCountIncomplete());
        db.createVideoCash("c", "c.mp4", "u", "Playing", "id3", "0;0", 0, "img");
        // Checks that deleteAllVedio clears the table whatever states its rows hold, including a
        // fresh Playing row.
        db.deleteAllVedio();
        assertEquals(0, db.getAllVedio().size());
        db.close();
    }
}
