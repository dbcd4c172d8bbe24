package DormeTo;

/** A child keyword run once before the first row of its container. */
public interface HeaderHandler extends ImportHandler {
}
