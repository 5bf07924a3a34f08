/*
 * Each given R class of the core and appstorecore libraries must hold, in every public field, the
 * same int as the same-named field of the app's generated R class of the same kind. A name missing
 * from the app's R makes getField throw, which fails the test.
 */
package net.zennomex.appstore;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** The given R$* classes of core and appstorecore name the ids the app's generated R pins. */
public class ResourceIdsTest {
    @Test
    public void givenResourceClassesMatchTheGeneratedR() throws Exception {
        // Each pair is a given class and the kind of generated R class it must match.
        String[][] given = {
                {"net.zennomex.core.R$id", "id"}, {"net.zennomex.core.R$layout", "layout"},
                {"net.zennomex.core.R$string", "string"}, {"net.zennomex.appstorecore.R$string", "string"}};
        for (String[] pair : given) {
            Class<?> generated = Class.forName("net.zennomex.appstore.R$" + pair[1]);
            for (Field field : Class.forName(pair[0]).getFields()) {
                // The message names the given class and field, so a failure shows which id
                // differs.
                assertEquals(pair[0] + "." + field.getName(), field.getInt(null), generated.getField(field.getName()).getInt(null));
            }
        }
    }
}
