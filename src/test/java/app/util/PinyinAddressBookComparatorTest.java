/*
 * Checks PinyinAddressBookComparator on contacts whose pinyin key is the upper-cased initials of
 * the trimmed name, sorting first ascending and then descending.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.syrivik.mima96.domain.AddressBook;

import org.junit.Test;

/**
 * The address book fills a contact's pinyin from the initials of its name, upper-cased, and sorts
 * the list by it in the direction the user picked.
 */
public class PinyinAddressBookComparatorTest {

    private static List<AddressBook> contacts(String... names) {
        List<AddressBook> books = new ArrayList<AddressBook>();
        for (String name : names) {
            AddressBook book = new AddressBook();
            book.name = name;
            book.pinyin = PinyinInitials.getInitial(book.name.trim()).toUpperCase();
            books.add(book);
        }
        return books;
    }

    private static List<String> names(List<AddressBook> books) {
        List<String> names = new ArrayList<String>();
        for (AddressBook book : books) {
            names.add(book.name);
        }
        return names;
    }

    @Test
    public void contactsSortByPinyinInitialsWithNonLettersLast() {
        List<AddressBook> books = contacts("张三", "123", "王五", "Amy", "李四", "李明");
        assertEquals("ZS", books.get(0).pinyin);
        // With true, letter keys run A to Z, so LM comes before LS because M < S. With false the
        // letter keys reverse, but "123" stays last in both directions, so non-letter keys are
        // placed after letters rather than simply reversed.
        Collections.sort(books, new PinyinAddressBookComparator(true));
        assertEquals(Arrays.asList("Amy", "李明", "李四", "王五", "张三", "123"), names(books));
        Collections.sort(books, new PinyinAddressBookComparator(false));
        assertEquals(Arrays.asList("张三", "王五", "李四", "李明", "Amy", "123"), names(books));
    }

}
