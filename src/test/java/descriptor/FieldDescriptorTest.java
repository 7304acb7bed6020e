/*
 * Tests FieldDescriptor's builder against descriptors made by withName. They use a
 * runtime-retained Tag annotation read from two static fields, checking equality, hashing, lookup
 * of annotations by type, and that a built descriptor does not change when its builder is used
 * again.
 */
package descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.junit.Test;

public class FieldDescriptorTest {
    /**
     * Runtime retention is needed; without it getAnnotation would give null and tag() would have
     * nothing to add.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Tag {
        int value();
    }

    @Tag(1) static int one;
    @Tag(2) static int two;

    static Tag tag(String field) throws Exception {
        return FieldDescriptorTest.class.getDeclaredField(field).getAnnotation(Tag.class);
    }

    @Test
    public void builderKeepsAnnotationsByTypeAndEqualsWithName() throws Exception {
        assertEquals(FieldDescriptor.withName("id"), FieldDescriptor.builder("id").build());
        assertEquals(FieldDescriptor.withName("id").hashCode(), FieldDescriptor.builder("id").build().hashCode());

        FieldDescriptor.Builder builder = FieldDescriptor.builder("id").addAnnotation(tag("one"));
        FieldDescriptor first = builder.build();
        // The builder is used again after build(), so this shows that first keeps only the
        // annotation it was built with.
        builder.addAnnotation(tag("two"));
        FieldDescriptor second = builder.build();
        // The later annotation of the same type replaced the first, and did not reach the built one.
        assertSame(tag("one"), first.getAnnotation(Tag.class));
        assertSame(tag("two"), second.getAnnotation(Tag.class));
        assertNotEquals(first, second);
        assertNotEquals(first, FieldDescriptor.withName("id"));
        assertNull(first.getAnnotation(Retention.class));
        assertEquals("id", first.getName());
    }
}
