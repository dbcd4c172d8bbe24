/*
 * Describes a field by its type, name, index and attributes, plus a flags word in which bits 1, 2
 * and 4 mark it public, private or protected.
 */
package DormeTo;

class FieldDescriptor
   {

      public boolean isPublic()
      {
         return (1 & flags) > 0;
      }

      public boolean isPrivate()
      {
         return (2 & flags) > 0;
      }

      public boolean isProtected()
      {
         return (4 & flags) > 0;
      }

      public TypeInfo type;
      public String name;
      public short flags;
      public short index;
      public AttributeInfo attributes[];
   }
