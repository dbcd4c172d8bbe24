/*
 * Reads one end of an association from the current XML element: its Role and Type attributes, a
 * Multiplicity stored as a number, and an optional OnDelete child's Action. The constructor moves
 * the shared reader into that child and then restores the reader's path. getType passes the stored
 * type through resolveTypeName.
 */
package DormeTo;

class AssociationEnd extends SchemaElement {

      public String getRole()
      {
         return role;
      }

      public String getType()
      {
         return resolveTypeName(type);
      }

      public int getMultiplicity()
      {
         return multiplicity;
      }

      public int getDeleteAction()
      {
         return deleteAction;
      }

      public AssociationEnd(String name, XmlNavigator reader)
      {
         super(name, reader);
         role = "";
         type = "";
         multiplicity = 0;
         deleteAction = 0;
         String savedPath = reader.getPath();
         role = reader.getAttribute("Role");
         type = reader.getAttribute("Type");
         String multiplicityText = reader.getAttribute("Multiplicity");
         // Multiplicity "1" becomes 1, "*" becomes 2, and any other value becomes 0.
         if(TextUtil.matches(multiplicityText, "1"))
            multiplicity = 1;
         else
         if(TextUtil.matches(multiplicityText, "*"))
            multiplicity = 2;
         else
            multiplicity = 0;
         // deleteAction stays 0 unless an OnDelete child exists and its Action matches Cascade.
         if(reader.moveTo(reader.getPath() + "/OnDelete"))
            if(TextUtil.matches(reader.getAttribute("Action"), "Cascade"))
               deleteAction = 1;
            else
               deleteAction = 0;
         // This puts the reader back on this element, because moveTo may have moved it into
         // OnDelete.
         reader.setPath(savedPath);
      }

      private String role;
      private String type;
      private int multiplicity;
      private int deleteAction;
   }
