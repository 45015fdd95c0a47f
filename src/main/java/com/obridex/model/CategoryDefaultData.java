/*
 * Builds and saves the preset spending and income categories. The constructor keeps one start
 * date, which every category uses as both its creation and its update time.
 * createDefaultCategories stores the context, runs 24 private builders in a fixed order and hands
 * the list to CategoryRepository in one saveAll call. Each builder fills a new Category with a
 * fixed English id, a name read from string resources, a transaction type, a color, a sequence and
 * an empty parent id.
 */
package com.obridex.model;

import android.content.Context;

import com.obridex.Constant.ColorName;
import com.obridex.R;
import com.obridex.database.entity.Category;
import com.obridex.database.repository.CategoryRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CategoryDefaultData {
    /**
     * Null from construction until createDefaultCategories assigns it, and kept afterwards, so a
     * second call with another context replaces it.
     */
    private Context context;
    /**
     * Set once by the constructor and never changed, so every category from one instance carries
     * the same created and updated time.
     */
    private Date originalStartDate;

    /**
     * Takes no context, so a new instance cannot build anything until createDefaultCategories
     * supplies one.
     */
    public CategoryDefaultData(Date originalStartDate) {
        this.originalStartDate = originalStartDate;
    }

    /**
     * Saves all 24 defaults: builders 0–20 are Expense and 21–23 are Income. The context is stored
     * first because every builder reads it, so no builder may run before this assignment.
     */
    public void createDefaultCategories(Context context) {
        this.context = context;
        // List order follows call order, builder 0 first and builder 23 last, and saveAll receives
        // it in that order.
        List<Category> categoryList = new ArrayList<>();

        categoryList.add(createCategoryData0());
        categoryList.add(createCategoryData1());
        categoryList.add(createCategoryData2());
        categoryList.add(createCategoryData3());
        categoryList.add(createCategoryData4());
        categoryList.add(createCategoryData5());
        categoryList.add(createCategoryData6());
        categoryList.add(createCategoryData7());
        categoryList.add(createCategoryData8());
        categoryList.add(createCategoryData9());
        categoryList.add(createCategoryData10());
        categoryList.add(createCategoryData11());
        categoryList.add(createCategoryData12());
        categoryList.add(createCategoryData13());
        categoryList.add(createCategoryData14());
        categoryList.add(createCategoryData15());
        categoryList.add(createCategoryData16());
        categoryList.add(createCategoryData17());
        categoryList.add(createCategoryData18());
        categoryList.add(createCategoryData19());
        categoryList.add(createCategoryData20());
        categoryList.add(createCategoryData21());
        categoryList.add(createCategoryData22());
        categoryList.add(createCategoryData23());

        // Saving starts only after every builder has returned, so a builder that throws leaves
        // nothing saved by this call.
        CategoryRepository.getInstance().saveAll(categoryList);
    }


    //==================================
    //  Expense Categories
    //==================================

    private Category createCategoryData0() {
        // All 24 builders follow this shape. The id is a fixed English string, while the display
        // name comes from resources, so the name follows the device language and the id stays the
        // same.
        Category category = new Category();
        // The id keeps its spaces and mixed case exactly as written, so anything looking it up
        // must match it character for character.
        category.setCategoryId("Electrical Water bill");
        category.setName(context.getString(R.string.electrical_water_bill));
        category.setTransactionType("Expense");
        // Expense colors come in runs: blue for builders 0 to 2, orange 3 to 5, green 6 to 8, red
        // 9 to 11, pink 12 to 14, light blue 15 to 17, indigo 18 and 19, and white 20.
        category.setColor(ColorName.BLUE);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        // Each Expense sequence equals its builder number, so they run 0 to 20 with no gaps.
        category.setSequence(0);
        // Every default gets an empty string here rather than null.
        category.setParentId("");
        return category;
    }

    private Category createCategoryData1() {
        Category category = new Category();
        category.setCategoryId("Phone Internet Bill");
        category.setName(context.getString(R.string.phone_internet_bill));
        category.setTransactionType("Expense");
        category.setColor(ColorName.BLUE);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(1);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData2() {
        Category category = new Category();
        // Parking Fee closes the blue run at sequence 2, after the two bill categories.
        category.setCategoryId("Parking Fee");
        category.setName(context.getString(R.string.parking_fee));
        category.setTransactionType("Expense");
        category.setColor(ColorName.BLUE);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(2);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData3() {
        Category category = new Category();
        category.setCategoryId("Pet");
        category.setName(context.getString(R.string.pet));
        category.setTransactionType("Expense");
        // Orange returns in Income builder 23, so color alone does not tell an Expense category
        // from an Income one.
        category.setColor(ColorName.ORANGE);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(3);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData4() {
        Category category = new Category();
        category.setCategoryId("Child Care");
        category.setName(context.getString(R.string.child_care));
        category.setTransactionType("Expense");
        category.setColor(ColorName.ORANGE);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(4);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData5() {
        Category category = new Category();
        // Transportation ends the orange run at sequence 5.
        category.setCategoryId("Transportation");
        category.setName(context.getString(R.string.transportation));
        category.setTransactionType("Expense");
        category.setColor(ColorName.ORANGE);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(5);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData6() {
        Category category = new Category();
        // Breakfast, Lunch and Dinner hold sequences 6, 7 and 8 and share green.
        category.setCategoryId("Breakfast");
        category.setName(context.getString(R.string.breakfast));
        category.setTransactionType("Expense");
        // Green is also used by the Income category Salary.
        category.setColor(ColorName.GREEN);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(6);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData7() {
        Category category = new Category();
        category.setCategoryId("Lunch");
        category.setName(context.getString(R.string.lunch));
        category.setTransactionType("Expense");
        category.setColor(ColorName.GREEN);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(7);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData8() {
        Category category = new Category();
        category.setCategoryId("Dinner");
        category.setName(context.getString(R.string.dinner));
        category.setTransactionType("Expense");
        category.setColor(ColorName.GREEN);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(8);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData9() {
        Category category = new Category();
        category.setCategoryId("Snacks");
        category.setName(context.getString(R.string.snacks));
        category.setTransactionType("Expense");
        // Snacks opens the red run of sequences 9 to 11, followed by Entertainment and Computer
        // Mobile Game.
        category.setColor(ColorName.RED);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(9);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData10() {
        Category category = new Category();
        category.setCategoryId("Entertainment");
        category.setName(context.getString(R.string.entertainment));
        category.setTransactionType("Expense");
        category.setColor(ColorName.RED);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(10);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData11() {
        Category category = new Category();
        category.setCategoryId("Computer Mobile Game");
        category.setName(context.getString(R.string.computer_mobile_game));
        category.setTransactionType("Expense");
        category.setColor(ColorName.RED);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(11);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData12() {
        Category category = new Category();
        category.setCategoryId("Apparel");
        category.setName(context.getString(R.string.apparel));
        category.setTransactionType("Expense");
        // Apparel, Beauty and Health form the pink run at sequences 12 to 14.
        category.setColor(ColorName.PINK);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(12);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData13() {
        Category category = new Category();
        category.setCategoryId("Beauty");
        category.setName(context.getString(R.string.beauty));
        category.setTransactionType("Expense");
        category.setColor(ColorName.PINK);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(13);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData14() {
        Category category = new Category();
        category.setCategoryId("Health");
        category.setName(context.getString(R.string.health));
        category.setTransactionType("Expense");
        category.setColor(ColorName.PINK);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(14);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData15() {
        Category category = new Category();
        category.setCategoryId("Insurance");
        category.setName(context.getString(R.string.insurance));
        category.setTransactionType("Expense");
        // Insurance, House Loan and Car Loan form the light-blue run at sequences 15 to 17.
        category.setColor(ColorName.LIGHT_BLUE);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(15);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData16() {
        Category category = new Category();
        category.setCategoryId("House Loan");
        category.setName(context.getString(R.string.house_loan));
        category.setTransactionType("Expense");
        category.setColor(ColorName.LIGHT_BLUE);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(16);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData17() {
        Category category = new Category();
        category.setCategoryId("Car Loan");
        category.setName(context.getString(R.string.car_loan));
        category.setTransactionType("Expense");
        category.setColor(ColorName.LIGHT_BLUE);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(17);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData18() {
        Category category = new Category();
        category.setCategoryId("Household");
        category.setName(context.getString(R.string.household));
        category.setTransactionType("Expense");
        // Indigo covers only builders 18 and 19, the one color run shorter than three.
        category.setColor(ColorName.INDIGO);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(18);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData19() {
        Category category = new Category();
        category.setCategoryId("Gym Exercise");
        category.setName(context.getString(R.string.gym_exercise));
        category.setTransactionType("Expense");
        category.setColor(ColorName.INDIGO);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(19);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData20() {
        Category category = new Category();
        // Others is the last Expense entry and holds the highest Expense sequence, 20.
        category.setCategoryId("Others");
        // Its name comes from the others_expense resource, not a shared others string.
        category.setName(context.getString(R.string.others_expense));
        category.setTransactionType("Expense");
        // No other builder uses white.
        category.setColor(ColorName.WHITE);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        category.setSequence(20);
        category.setParentId("");
        return category;
    }

    //==================================
    //  Income Categories
    //==================================

    private Category createCategoryData21() {
        // From here on, only the type, color and sequence numbering differ from the Expense
        // builders.
        Category category = new Category();
        category.setCategoryId("Allowance");
        category.setName(context.getString(R.string.allowance));
        // Builders 21 to 23 are the only defaults with the type string Income.
        category.setTransactionType("Income");
        // Cyan appears in this builder alone.
        category.setColor(ColorName.CYAN);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        // Income sequences restart at 0, so 0 occurs once per type: Electrical Water bill for
        // Expense and Allowance for Income.
        category.setSequence(0);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData22() {
        Category category = new Category();
        category.setCategoryId("Salary");
        category.setName(context.getString(R.string.salary));
        category.setTransactionType("Income");
        category.setColor(ColorName.GREEN);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        // Salary sits between Allowance at 0 and Petty cash at 2.
        category.setSequence(1);
        category.setParentId("");
        return category;
    }

    private Category createCategoryData23() {
        Category category = new Category();
        // The id is Petty cash, with a lower-case c, and must be matched exactly.
        category.setCategoryId("Petty cash");
        category.setName(context.getString(R.string.petty_cash));
        category.setTransactionType("Income");
        category.setColor(ColorName.ORANGE);
        category.setCreatedAt(originalStartDate);
        category.setUpdatedAt(originalStartDate);
        // Income sequences end here, giving 0, 1 and 2 with no gaps.
        category.setSequence(2);
        category.setParentId("");
        return category;
    }


}
