package DormeTo;

/** Marks a type the engine can be extended with. */
interface ExtensionPoint {
}
