package DormeTo;

public class StreamCipherBase {
}
