/*
 * Checks that each resource packaged under com.nordarex.showme still has the id that the showme,
 * live and liveplayer R classes assign to it. Each int field is looked up by its name and resource
 * type, and the test fails on the first mismatch.
 */
package com.nordarex;

import static org.junit.Assert.*;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	/** Every resource the app ships has the number each of the three committed R classes gives it. */
	@Test
	public void shippedResourcesKeepTheCommittedNumbers() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int shipped = 0;
		for (Class<?> r : new Class<?>[] { com.nordarex.showme.R.class, com.nordarex.live.R.class, com.nordarex.liveplayer.R.class }) {
			for (Class<?> type : r.getClasses()) {
				for (Field field : type.getFields()) {
					// Skips int[] fields, such as styleable arrays, which hold lists rather than a
					// single id.
					if (field.getType() != int.class) {
						continue;
					}
					// An id of 0 means no packaged resource has that type and name, so the field
					// is skipped rather than compared.
					int id = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.nordarex.showme");
					if (id != 0) {
						assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
						shipped++;
					}
				}
			}
		}
		// Requiring more than 200 matches shows that the lookups actually found resources, rather
		// than passing with nothing compared.
		assertTrue(shipped > 200);
	}
}
