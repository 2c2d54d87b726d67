/*
 * Turns the filled-in request form for each service into a JSONObject that becomes the "details"
 * of a booking. Each build method reads its widgets by id from the given view through readText,
 * readRadioChoice and checkboxValue, and checks the fields it requires. It then either returns the
 * object or returns null after a toast has told the user what is missing. Forms with photos add an
 * "images" object from collectImages, which draws four fixed image views into bitmaps and
 * Base64-encodes them through encodeBitmap. The class keeps no fields, so one instance can serve
 * any number of calls, but every id a method reads must exist in the view passed in.
 */
package app.booking.details;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pelribex.keepclean.R;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFormBuilder {

    /**
     * Five text fields are required: number of children, both ages and both hours. The two radio
     * groups are read first, and an unchecked group has already shown its own toast through
     * readRadioChoice.
     */
    public JSONObject buildNannyForm(View view) throws JSONException {

        String School = readRadioChoice(view, R.id.school);
        String OtherDetails = readText(view, R.id.textArea_information);
        String Health_Condition = readRadioChoice(view, R.id.health_children);

        String Number_of_Children = readText(view, R.id.num_babies);
        String AgeOfYoungestChildren = readText(view, R.id.age_youngest);
        String AgeOfOldestChildren = readText(view, R.id.age_oldest);
        // Ages and hours are each joined into one string, e.g. ages 2 and 7 give "Youngest: 2,
        // Oldest: 7", and hours 8 and 17 give "From: 8, To: 17".
        String AgeOfChildren = "Youngest: " + AgeOfYoungestChildren + ", Oldest: " + AgeOfOldestChildren;
        String HoursPerDayFrom = readText(view, R.id.from_time_baby);
        String HoursPerDayTo = readText(view, R.id.to_time_baby);
        String HoursPerDay = "From: " + HoursPerDayFrom + ", To: " + HoursPerDayTo;

        if (!Number_of_Children.isEmpty() && !AgeOfYoungestChildren.isEmpty() && !AgeOfOldestChildren.isEmpty() && !HoursPerDayFrom.isEmpty() && !HoursPerDayTo.isEmpty()) {


            JSONObject nanny = new JSONObject();
            nanny.put("number of Babies", Number_of_Children);
            nanny.put("age of children", AgeOfChildren);
            nanny.put("hours per day", HoursPerDay);
            nanny.put("Take to school?", School);

            if (Health_Condition != null) {
                // The checked button's label decides the branch. Only the option labelled exactly
                // "Specify Condition" makes the free-text health field replace it.
                if (Health_Condition.equals("Specify Condition")) {
                    String HealthCondition_Specified = readText(view, R.id.textArea_health);
                    nanny.put("Health Condition:", HealthCondition_Specified);
                } else {
                    nanny.put("Health Condition:", Health_Condition);
                }

                nanny.put("other_details", OtherDetails);

                return nanny;
            } else {
                Toast.makeText(view.getContext(), "Please specify health condition", Toast.LENGTH_SHORT).show();
                return null;
            }
        } else {
            Toast.makeText(view.getContext(), "Please fill in all fields", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * The size check runs before the count check, so with neither given the user sees only "Please
     * choose at least one".
     */
    public JSONObject buildCarForm(View view) throws JSONException {
        String NumberOfCars = readText(view, R.id.num_cars);
        String other_details = readText(view, R.id.textArea_information);

        String Small = checkboxValue(view, R.id.small);
        String Medium = checkboxValue(view, R.id.medium);
        String Large = checkboxValue(view, R.id.large);

        // Check if at least one checkbox is selected
        if (!(Small.equals("Yes") || Medium.equals("Yes") || Large.equals("Yes"))) {
            Toast.makeText(view.getContext(), "Please choose at least one", Toast.LENGTH_SHORT).show();
            return null;
        }

        // Check if the number of cars is provided
        if (NumberOfCars.isEmpty()) {
            Toast.makeText(view.getContext(), "Please fill in number of cars", Toast.LENGTH_SHORT).show();
            return null;
        }

        // Create a JSON object for cars
        JSONObject cars = new JSONObject();
        cars.put("Number of cars", NumberOfCars);
        // Sizes are flattened into one string, e.g. only small ticked gives "Small: Yes, Medium:
        // No, Large: No".
        cars.put("Car sizes", "Small: " + Small + ", Medium: " + Medium + ", Large: " + Large);
        cars.put("images", collectImages(view));
        cars.put("other_details", other_details);

        return cars;
    }

    /** Extract carpet number from user input in the view */
    public JSONObject buildCarpetForm(View view) throws JSONException {
        String NumberOfCarpets = readText(view, R.id.carpets);
        String other_details = readText(view, R.id.textArea_information);

        // Check if the number of carpets is provided
        if (NumberOfCarpets.isEmpty()) {
            Toast.makeText(view.getContext(), "Please fill in number of carpets", Toast.LENGTH_SHORT).show();
            return null;
        }

        // Create a JSON object for carpets
        JSONObject carpets = new JSONObject();
        carpets.put("Number of carpets", NumberOfCarpets);
        carpets.put("images", collectImages(view));
        carpets.put("other_details", other_details);

        return carpets;
    }


    /**
     * Returns the strings "Yes" or "No" rather than a boolean, and the builders compare against
     * "Yes" to tell whether any box is ticked.
     */
    public final String checkboxValue(View view, int r_id) {
        CheckBox checkBox = view.findViewById(r_id);

        if (checkBox.isChecked()) {
            return "Yes";
        } else {
            return "No";
        }
    }


    /**
     * All three radio groups and the room count must be given. Premises, fumigation type and room
     * size are sent as the labels of their checked buttons.
     */
    public JSONObject buildFumigationForm(View view) throws JSONException {
        String RoomSize = readRadioChoice(view, R.id.sizeOfRooms);
        String FType = readRadioChoice(view, R.id.typeOfFumigation);
        String NRooms = readText(view, R.id.room_num);
        String other_details = readText(view, R.id.textArea_information);
        String Type_of_Premises = readRadioChoice(
                view, R.id.premises);

        if (RoomSize != null && FType != null && Type_of_Premises != null) {

            if (!NRooms.isEmpty()) {

                // Sending Fumigation Form
                JSONObject fumigation = new JSONObject();
                fumigation.put("Type of premises", Type_of_Premises);
                fumigation.put("Type of Fumigation", FType);
                fumigation.put("Number of rooms", NRooms);
                fumigation.put("Size of rooms", RoomSize);
                fumigation.put("images", collectImages(view));
                fumigation.put("other_details", other_details);

                return fumigation;
            } else {
                Toast.makeText(view.getContext(), "Please fill in all fields", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(view.getContext(), "Please fill in all fields", Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    /**
     * Unlike most forms here, the free-text details are required, together with the number of
     * people and the function choice.
     */
    public JSONObject buildFunctionForm(View view) throws JSONException {
        String functionType = readRadioChoice(view, R.id.function);

        String numberOfPeople = readText(view, R.id.num_people);
        String other_details = readText(view, R.id.textArea_information);

        if (functionType != null) {

            if (!numberOfPeople.isEmpty() && !other_details.isEmpty()) {


                JSONObject others = new JSONObject();

                others.put("is it a function?", functionType);
                others.put("numberOfPeople", numberOfPeople);
                others.put("other_details", other_details);


                return others;

            } else {
                Toast.makeText(view.getContext(), "Please fill in all fields", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(view.getContext(), "Please fill in all fields", Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    /**
     * The room count is not among the required fields, so an empty one is sent as an empty string.
     * The details go in as the EditText's Editable.
     */
    public JSONObject buildGuestForm(View view) throws JSONException {
        EditText other_details = view.findViewById(R.id.textArea_information);

        String NumberOfAdults = readText(view, R.id.num_adults);
        String NumberOfChildren = readText(view, R.id.num_children);
        // Combines both counts into one value, e.g. 2 adults and 1 child give "Adults: 2,
        // Children: 1".
        String NumberOfPeople = "Adults: " + NumberOfAdults + ", Children: " + NumberOfChildren;
        String NumberOfRooms = readText(view, R.id.num_rooms);
        String HoursPerDayFrom = readText(view, R.id.from_time);
        String HoursPerDayTo = readText(view, R.id.to_time);
        String HoursPerDay = "From: " + HoursPerDayFrom + ", To: " + HoursPerDayTo;
        String NumberOfMaidsNeeded = readText(view, R.id.num_maids);

        if (!NumberOfMaidsNeeded.isEmpty() && !NumberOfAdults.isEmpty() && !NumberOfChildren.isEmpty() && !HoursPerDayFrom.isEmpty() && !HoursPerDayTo.isEmpty()) {

            JSONObject guest = new JSONObject();
            guest.put("numberOfPeople", NumberOfPeople);
            guest.put("numberOfRooms", NumberOfRooms);
            guest.put("hoursPerDay", HoursPerDay);
            guest.put("numberOfMaidsNeeded", NumberOfMaidsNeeded);
            guest.put("other_details", other_details.getText());

            return guest;
        } else {
            Toast.makeText(view.getContext(), "Please fill in all fields", Toast.LENGTH_SHORT).show();
            return null;
        }
    }


    public JSONObject buildCleaningForm(View view, int rowID) throws JSONException {
        // numberOfPictures is rowID minus one, sent as text: rowID 3 gives "2". It is built
        // separately from the images that collectImages finds.
        int nPictures = rowID - 1;
        String numberOfPictures = String.valueOf(nPictures);
        EditText AdditionalInformation = view.findViewById(R.id.textArea_information);
        // Read the selected radio choices
        String TypeOfCleaning = readRadioChoice(view, R.id.type_of_cleaning_inside);
        String CategoryOfCleaning = readRadioChoice(view, R.id.category_of_cleaning);
        String TypeOfPremises = readRadioChoice(view, R.id.type_of_premises);
        String StateOfHouse = readRadioChoice(view, R.id.state_of_house);

        // Each null here comes from readRadioChoice, which has already shown its toast, so no
        // further message is needed. All four groups are read before any check, so each unchecked
        // group shows its own toast.
        if (TypeOfCleaning == null) return null;
        if (CategoryOfCleaning == null) return null;
        if (TypeOfPremises == null) return null;
        if (StateOfHouse == null) return null;

        // Create a JSON object for the request data
        JSONObject data = new JSONObject();
        data.put("typeOfCleaning", TypeOfCleaning);
        data.put("categoryOfCleaning", CategoryOfCleaning);
        data.put("typeOfPremises", TypeOfPremises);
        // The premises label picks the extra room counts: "Home" adds five, "Office Space" adds
        // one, and any other label adds none. None of these counts is checked for being empty.
        if (TypeOfPremises.equals("Home")) {
            // For Home
            String NumberOfBedrooms = readText(view, R.id.bedrooms);
            String NumberOfBathrooms = readText(view, R.id.bathrooms);
            String NumberOfLivingRooms = readText(view, R.id.livingrooms);
            String NumberOfBalconies = readText(view, R.id.balconies);
            String NLaundryArea = readText(view, R.id.laundry_area);

            data.put("bedrooms", NumberOfBedrooms);
            data.put("bathrooms", NumberOfBathrooms);
            data.put("livingrooms", NumberOfLivingRooms);
            data.put("balconies", NumberOfBalconies);
            data.put("laundry", NLaundryArea);
        } else if (TypeOfPremises.equals("Office Space")) {
            // For Office Space
            String NumberOfOfficeRooms = readText(view, R.id.number_office_rooms);
            data.put("numberOfficeRooms", NumberOfOfficeRooms);
        }

        data.put("stateOfHouse", StateOfHouse);

        data.put("numberOfPictures", numberOfPictures);

        data.put("images", collectImages(view));
        data.put("other_details", AdditionalInformation.getText());

        return data;
    }

    /**
     * Does no validation and never returns null, so every count is sent as typed, empty strings
     * included. The R.id.curtains field fills the "curtains/duvets" key.
     */
    public JSONObject buildLaundryForm(View view) throws JSONException {
        String Blankets = readText(view, R.id.blankets);
        String Bedsheets = readText(view, R.id.bedsheets);

        String Jeans = readText(view, R.id.jeans);
        String OrdinaryShirtsPantsTops = readText(view, R.id.ordinary);
        String Duvets = readText(view, R.id.curtains);
        String DressesGowns = readText(view, R.id.dresses);
        String Gomesi = readText(view, R.id.gomesi);
        String BridalGowns = readText(view, R.id.bridal_gowns);
        String Suits = readText(view, R.id.suits);



        EditText other_details = view.findViewById(R.id.textArea_information);

        // Create a JSON object for the request data
        JSONObject data = new JSONObject();
        data.put("blankets", Blankets);
        data.put("bedsheets", Bedsheets);

        data.put("jeans", Jeans);
        data.put("ordinary shirts/pants/tops", OrdinaryShirtsPantsTops);
        data.put("curtains/duvets", Duvets);
        data.put("dresses/gowns", DressesGowns);
        data.put("gomesi/kanzu", Gomesi);
        data.put("bridal gowns", BridalGowns);
        data.put("suits", Suits);
        data.put("other_details", other_details.getText());

        return data;
    }

    /**
     * The room count and both radio groups are required; only when all three are given is an
     * object with images built.
     */
    public JSONObject buildOfficeForm(View view) throws JSONException {
        String NumberOfRooms = readText(view, R.id.number_off_rooms);
        String other_details = readText(view, R.id.textArea_information);

        String TypeOfCleaning = readRadioChoice(view, R.id.type_of_cleaning_office);
        String CategoryOfCleaning = readRadioChoice(view, R.id.category_of_cleaning_office);

        if (!NumberOfRooms.isEmpty() && TypeOfCleaning  != null && CategoryOfCleaning != null) {

            JSONObject office = new JSONObject();
            office.put("Number of rooms", NumberOfRooms);
            office.put("type of cleaning", TypeOfCleaning);
            office.put("category of cleaning", CategoryOfCleaning);
            office.put("images", collectImages(view));
            office.put("other_details", other_details);

            return office;

        } else {
            Toast.makeText(view.getContext(), "Please fill in all fields", Toast.LENGTH_SHORT).show();
        }


        return null;
    }

    /**
     * Both radio groups must be chosen. A null from readRadioChoice has already shown a toast, so
     * the empty branches just fall through to the next check. With rowID 1, numberOfPictures
     * becomes "0".
     */
    public JSONObject buildBasicCleaningForm(View view, int rowID) throws JSONException {
        int nPictures = rowID - 1;
        String numberOfPictures = String.valueOf(nPictures);
        //    Initialize views
        EditText otherDetails = view.findViewById(R.id.textArea_information);

        String typeOfCleaning = readRadioChoice(
                view, R.id.type_of_cleaning);
        String haveOwnTools = readRadioChoice(view, R.id.tools);
        if (typeOfCleaning != null) {

        } else {
            return null;
        }

        if (haveOwnTools != null) {

        } else {

            return null;
        }

        // creating the basic cleaning json obj
        JSONObject data = new JSONObject();
        data.put("typeOfCleaning", typeOfCleaning);
        data.put("haveOwnCleaningTools", haveOwnTools);
        data.put("numberOfPictures", numberOfPictures);
        data.put("images", collectImages(view));
        data.put("other_details", otherDetails.getText());

        return data;
    }

    /**
     * Always reads the same four image views, so any layout used with a form that calls this must
     * contain all four ids.
     */
    public final JSONObject collectImages(View view) throws JSONException {
        // Get the ImageViews from the layout
        ImageView imageView1 = view.findViewById(R.id.uploadedImage1);
        ImageView imageView2 = view.findViewById(R.id.uploadedImage2);
        ImageView imageView3 = view.findViewById(R.id.uploadedImage3);
        ImageView imageView4 = view.findViewById(R.id.uploadedImage4);

        // Enable drawing cache to get the bitmap of the ImageViews
        imageView1.setDrawingCacheEnabled(true);
        imageView2.setDrawingCacheEnabled(true);
        imageView3.setDrawingCacheEnabled(true);
        imageView4.setDrawingCacheEnabled(true);

        // Get the bitmap of the ImageViews
        Bitmap bitmap1 = imageView1.getDrawingCache();
        Bitmap bitmap2 = imageView2.getDrawingCache();
        Bitmap bitmap3 = imageView3.getDrawingCache();
        Bitmap bitmap4 = imageView4.getDrawingCache();

        JSONObject imagesResult = new JSONObject();

        // A view without a bitmap is skipped and its key left out, while the others keep their
        // position names: with image2 missing, the result still holds image1, image3 and image4.
        if (bitmap1 != null) {
            // Base64-encode the bitmap data and add it to the JSON object
            String imageData1 = encodeBitmap(bitmap1);
            imagesResult.put("image1", imageData1);
        }

        if (bitmap2 != null) {
            // Base64-encode the bitmap data and add it to the JSON object
            String imageData2 = encodeBitmap(bitmap2);
            imagesResult.put("image2", imageData2);
        }

        if (bitmap3 != null) {
            // Base64-encode the bitmap data and add it to the JSON object
            String imageData3 = encodeBitmap(bitmap3);
            imagesResult.put("image3", imageData3);
        }

        if (bitmap4 != null) {
            // Base64-encode the bitmap data and add it to the JSON object
            String imageData4 = encodeBitmap(bitmap4);
            imagesResult.put("image4", imageData4);
        }
        // Returns an empty object, not null, when none of the views yields a bitmap.
        return imagesResult;
    }

    /**
     * At least one of the five categories must be ticked; the details text is optional.
     */
    public JSONObject buildShoppingForm(View view) throws JSONException {

        String other_details = readText(view, R.id.textArea_information);

        String Grocery = checkboxValue(view, R.id.grocery);
        String Household = checkboxValue(view, R.id.house_hold);
        String Beauty = checkboxValue(view, R.id.beauty);
        String Clothes = checkboxValue(view, R.id.clothes);
        String Others = checkboxValue(view, R.id.others);

        // Check if at least one checkbox is selected
        if (!(Grocery.equals("Yes") || Household.equals("Yes") || Beauty.equals("Yes") || Clothes.equals("Yes") || Others.equals("Yes"))) {
            Toast.makeText(view.getContext(), "Please choose at least one", Toast.LENGTH_SHORT).show();
            return null;
        }

        // Create a JSON object for shopping
        JSONObject shopping = new JSONObject();
        shopping.put("grocery", Grocery);
        shopping.put("household", Household);
        shopping.put("beauty_products", Beauty);
        shopping.put("clothes", Clothes);
        shopping.put("others", Others);
        shopping.put("other_details", other_details);

        return shopping;
    }

    /**
     * PNG is lossless, so the quality value 100 is ignored. Base64.DEFAULT breaks the encoded
     * output into lines, so the string contains line breaks.
     */
    public final String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Returns the field's current text, or "" when it is empty. Callers test it with isEmpty, so a
     * field of spaces counts as filled.
     */
    public final String readText(View view, int r_id) {
        EditText editText = view.findViewById(r_id);
        return editText.getText().toString();
    }

    /**
     * Returns the label of the checked button. It returns null after a toast when the group
     * reports -1 (nothing checked) or when the checked id matches no RadioButton in the view.
     */
    public final String readRadioChoice(View view, int r_id) {
        RadioGroup radioGroup = view.findViewById(r_id);
        if (radioGroup.getCheckedRadioButtonId() == -1) {
            Toast toast = Toast.makeText(view.getContext(), "Please fill in all details", Toast.LENGTH_SHORT);
            toast.show();
            return null;
        }

        // The button is looked up in the whole view, not only inside the group, using the group's
        // checked id.
        RadioButton checked = view.findViewById(radioGroup.getCheckedRadioButtonId());
        if (checked != null) {
            return (String) checked.getText();
        }
        Toast toast = Toast.makeText(view.getContext(), "Please fill in all details", Toast.LENGTH_SHORT);
        toast.show();
        return null;
    }

}
