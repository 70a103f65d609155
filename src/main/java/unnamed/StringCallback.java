package unnamed;

public interface StringCallback {

	void onStringResult(String result);

}
