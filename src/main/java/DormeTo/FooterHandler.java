package DormeTo;

/** A child keyword run once after the last row of its container. */
public interface FooterHandler extends ImportHandler {
}
