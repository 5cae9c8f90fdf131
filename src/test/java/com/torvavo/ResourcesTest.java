/*
 * Walks every field of every class nested in R and checks that its id resolves back to the same
 * type and entry name, such as drawable/dice1.
 */
package com.torvavo;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyNameInRFindsItsResource() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field f : type.getFields()) {
				int id = f.getInt(null);
				// The name pair itself is the failure message, so a mismatch shows which field
				// failed.
				assertEquals(type.getSimpleName() + "/" + f.getName(),
						type.getSimpleName() + "/" + f.getName(),
						res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
			}
		}
	}
}
