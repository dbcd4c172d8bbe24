package DormeTo;

public enum SortOrder {
	Asc, Desc
}
