package DormeTo;

/** Key bytes XORed over compressed output; updated with each byte before the XOR. */
interface KeyStream {
	byte nextByte();

	void update(byte b);
}
