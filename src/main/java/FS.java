import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

// группы выбора на форме опций FW.F
public class FS {

	// добавить группу выбора, вернуть ее номер на форме
	public static int group(String label, int type) {
		return FW.F.append(new ChoiceGroup(label, type));
	}

	// добавить пункт в группу, вернуть его номер
	public static int item(int choice, String text, Image icon) {
		return ((ChoiceGroup) FW.F.get(choice)).append(text, icon);
	}

	// -1, если пункт выбран, иначе 0
	public static int selected(int choice, int element) {
		// -1 for true, as in P; the item at choice must be a ChoiceGroup or the cast throws.
		return ((ChoiceGroup) FW.F.get(choice)).isSelected(element) ? -1 : 0;
	}
}
