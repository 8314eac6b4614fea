/*
 * Checks LabelEntity parsing and joining, and LocalLabelModel persistence, without a server.
 * Labels parsed from JSON are saved by one LocalLabelModel and read back by a fresh one on the
 * same application context. The join helpers are checked for their order and separator.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LabelEntityTest {

    @Test
    public void chosenLabelsAreKeptOnTheDeviceAcrossScreens() throws Exception {
        LabelEntity mother = LabelEntity.parseToLabelEntity(new JSONObject("{\"id\":\"3\",\"name\":\"辣妈\"}"));
        LabelEntity student = LabelEntity.parseToLabelEntity(new JSONObject("{\"id\":\"7\",\"name\":\"学生\"}"));
        new LocalLabelModel(RuntimeEnvironment.getApplication()).setLocalList(Arrays.asList(mother, student));

        // A second instance on the same application context must see the list the first one saved,
        // so the saved labels outlive the model object.
        LocalLabelModel reopened = new LocalLabelModel(RuntimeEnvironment.getApplication());
        assertTrue(reopened.hasLocalLabel());
        List<LabelEntity> kept = reopened.getLocalList();
        // Ids are joined in list order with "|", so the ids 3 and 7 give "3|7".
        assertEquals("3|7", LabelEntity.appendLabelList(kept));
        assertEquals("学生", kept.get(1).getName());
    }

    @Test
    public void stateLabelsGoByNameAndOwnLabelsAreRemovable() throws Exception {
        LabelEntity own = LabelEntity.parseToLabelEntityWithRemovableTrue(new JSONObject("{\"id\":\"100070\",\"name\":\"备孕中\"}"));
        LabelEntity preset = LabelEntity.parseToLabelEntity(new JSONObject("{\"id\":\"2\",\"name\":\"减肥\"}"));
        assertTrue(own.isRemovable());
        assertFalse(preset.isRemovable());
        // State labels are joined by name rather than by id, keeping list order.
        assertEquals("备孕中|减肥", LabelEntity.appendStateLabelList(Arrays.asList(own, preset)));

        // A round trip through parseToJsonObject keeps both the id and the name.
        LabelEntity back = LabelEntity.parseToLabelEntity(LabelEntity.parseToJsonObject(own));
        assertEquals("100070", back.getId());
        assertEquals("备孕中", back.getName());
    }
}
