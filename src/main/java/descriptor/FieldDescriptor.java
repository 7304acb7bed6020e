/*
 * Describes a field by its name and a map of annotations keyed by annotation type. Builder
 * collects annotations one at a time, and build copies them into an unmodifiable map, or uses the
 * empty map when none were added. withName makes a descriptor with no annotations. equals and
 * hashCode both use the name and the map, so descriptors with the same name and annotations match.
 */
package descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
   public final String name;
   public final Map properties;

   public FieldDescriptor(String name, Map properties) {
      this.name = name;
      this.properties = properties;
   }

   public static FieldDescriptor.Builder builder(String name) {
      return new FieldDescriptor.Builder(name);
   }

   public static FieldDescriptor withName(String name) {
      return new FieldDescriptor(name, Collections.emptyMap());
   }

   public String getName() {
      return this.name;
   }

   public Annotation getAnnotation(Class type) {
      // Looks the annotation up by its type. With maps made by the builder or by withName, a type
      // never added gives null.
      return (Annotation)this.properties.get(type);
   }

   public boolean equals(Object other) {
      boolean result = true;
      if(this == other) {
         return true;
      } else if(!(other instanceof FieldDescriptor)) {
         return false;
      } else {
         FieldDescriptor descriptor = (FieldDescriptor)other;
         if(!this.name.equals(descriptor.name) || !this.properties.equals(descriptor.properties)) {
            result = false;
         }

         return result;
      }
   }

   public int hashCode() {
      return this.name.hashCode() * 31 + this.properties.hashCode();
   }

   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("FieldDescriptor");
      sb.append("{");
      sb.append("name=");
      sb.append(this.name);
      sb.append(", properties=");
      // Prints only the annotations, not their type keys.
      sb.append(this.properties.values());
      sb.append("}");
      return sb.toString();
   }

   public static final class Builder {
      public Map annotations;
      public final String name;

      public Builder(String name) {
         this.annotations = null;
         this.name = name;
      }

      public FieldDescriptor build() {
         Map result;
         if(this.annotations == null) {
            result = Collections.emptyMap();
         } else {
            // The copy means later addAnnotation calls on this builder don't change descriptors
            // already built.
            result = Collections.unmodifiableMap(new HashMap(this.annotations));
         }

         return new FieldDescriptor(this.name, result);
      }

      public FieldDescriptor.Builder addAnnotation(Annotation annotation) {
         if(this.annotations == null) {
            this.annotations = new HashMap();
         }

         // Keyed by annotationType, so a second annotation of the same type replaces the first.
         this.annotations.put(annotation.annotationType(), annotation);
         return this;
      }
   }
}
