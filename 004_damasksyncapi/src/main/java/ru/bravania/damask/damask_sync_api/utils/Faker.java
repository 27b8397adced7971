/*
 * Generates random test values as strings or LocalDate: dates, bank account numbers, SNILS and INN
 * numbers with control digits, passport and licence fields, IP addresses, phone, card and postal
 * codes. Most generators draw from the one Random made in the constructor; generateRba creates its
 * own Random and generateRandomDate uses ThreadLocalRandom. The checksummed generators first fill
 * random digits, then compute the control digits from them with a weighted sum. The methods share
 * no other state and need no call order.
 */
package ru.bravania.damask.damask_sync_api.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class Faker {

    private final Random random;
    /**
     * Renders a date at midnight with a literal Z and no time-zone conversion, e.g. 1985-03-14
     * becomes "1985-03-14T00:00:00Z".
     */
    private final DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

    public Faker() {
        this.random = new Random();
    }

    /**
     * Prints one sample from each of twelve generators to standard output.
     */
    public static void main(String[] args) {
        Faker faker = new Faker();
        System.out.println(faker.generateRandomBirthDate());
        System.out.println(faker.generateRandomPassportDate());
        System.out.println(faker.generateBirthDate());
        System.out.println(faker.generateCreditCard());
        System.out.println(faker.generateInn());
        System.out.println(faker.generateIpAddress());
        System.out.println(faker.generateInnFl());
        System.out.println(faker.generatePassportOrDriverLicense());
        System.out.println(faker.generatePostCode());
        System.out.println(faker.generateRba());
        System.out.println(faker.generateSnils());
        System.out.println(faker.generateRussianPhone());
    }

    /**
     * Each position is an independent digit 0-9, so leading zeros occur; len 0 gives an empty
     * string.
     */
    private String randomNumberString(int len) {
        String s = "";
        for (int i = 0; i < len; i++)
            s += random.nextInt(10);
        return s;
    }

    public LocalDate generateBirthDate() {
        int minYear = 1920;
        int maxYear = 2020;
        int year = minYear + random.nextInt(maxYear - minYear + 1);
        int month = 1 + random.nextInt(12);
        // The day is bounded by the real length of the chosen month, e.g. February 1924 allows
        // 1-29, so LocalDate.of below cannot be given an invalid day.
        int day = 1 + random.nextInt(LocalDate.of(year, month, 1).lengthOfMonth());
        return LocalDate.of(year, month, day);
    }

    public String generateRba() {
        Random random = new Random();
        // длина счета - 20 цифр
        int[] accountNumber = new int[20];
        // заполняем счет случайными цифрами
        for (int i = 0; i < accountNumber.length - 1; i++) {
            // Only the first 19 positions get random digits; index 19 is left for the check digit.
            accountNumber[i] = random.nextInt(10);
        }
        // расчет контрольной цифры счета
        int checksum = calculateRbaChecksum(accountNumber);
        // добавляем контрольную цифру к счету
        accountNumber[accountNumber.length - 1] = checksum;
        // вывод счета
        StringBuilder accountNumberStr = new StringBuilder();
        for (int num : accountNumber) {
            accountNumberStr.append(num);
        }
        return accountNumberStr.toString();
    }

    // расчет контрольной цифры счета (последней цифры)
    private static int calculateRbaChecksum(int[] accountNumber) {
        // Weights 7, 1, 3 repeat over the first 19 digits only; the result brings the weighted sum
        // up to a multiple of 10, e.g. sum 123 gives (10 - 3) % 10 = 7 and sum 120 gives 0.
        int[] weights = new int[]{7, 1, 3};
        int sum = 0;
        for (int i = 0; i < accountNumber.length - 1; i++) {
            sum += accountNumber[i] * weights[i % 3];
        }
        return (10 - (sum % 10)) % 10;
    }

    public String generateSnils() {
        int[] snilsNumber = new int[9];

        // Генерируем 9 случайных цифр для собственно номера СНИЛС
        for (int i = 0; i < snilsNumber.length; i++) {
            snilsNumber[i] = random.nextInt(10);
        }

        // Рассчитываем контрольное число СНИЛС
        int checksum = calculateSnilsChecksum(snilsNumber);

        // Формируем строку СНИЛС

        StringBuilder snils = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            snils.append(snilsNumber[i]);
            // Dashes after the third and sixth digits give the XXX-XXX-XXX layout.
            if (i == 2 || i == 5) {
                snils.append("-");
            }
        }
        // The check number is padded to two digits, e.g. digits 123456789 give 165 % 101 = 64 and
        // the string "123-456-789 64", while a check of 5 prints as "05".
        snils.append(" ").append(String.format("%02d", checksum));
        return snils.toString();
    }

    // расчет контрольного числа по алгоритму

    private static int calculateSnilsChecksum(int[] snilsNumber) {
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            // Weights fall from 9 for the first digit to 1 for the last.
            sum += (snilsNumber[i] * (9 - i));
        }

        int checksum = sum % 101;
        // sum % 101 lies in 0-100; mapping 100 to 0 keeps the result within two digits.
        if (checksum == 100) {
            checksum = 0;
        }

        return checksum;
    }

    public String generatePassportOrDriverLicense() {
        // Series 1000-9999 and number 100000-999999 already have full width, so the zero padding
        // never adds digits.
        int series = random.nextInt(9000) + 1000; // Generate a 4-digit series
        int number = random.nextInt(900000) + 100000; // Generate a 6-digit number

        return String.format("%04d %06d", series, number);
    }

    public String generatePassportCode() {
        int series = random.nextInt(900) + 100; // Generate a 3-digit series
        // The number can be 0-999, so padding matters here, e.g. 7 becomes "007".
        int number = random.nextInt(1000); // Generate a 3-digit number

        return String.format("%03d-%03d", series, number);
    }

    public String generateRandomBirthDate() {
        // Years run from 1930 to last year by the system clock.
        return generateRandomDate(1930, LocalDateTime.now().getYear() - 1);
    }

    public String generateRandomPassportDate() {
        return generateRandomDate(LocalDateTime.now().getYear() - 25, LocalDateTime.now().getYear());
    }

    public String generateRandomDate(int startYear, int endYear) {
        long minDay = LocalDate.of(startYear, 1, 1).toEpochDay();
        long maxDay = LocalDate.of(endYear, 12, 31).toEpochDay();
        // The upper bound of nextLong is exclusive, so days range from January 1 of startYear to
        // December 30 of endYear; a startYear after endYear makes the bounds invalid and nextLong
        // throws IllegalArgumentException.
        long randomDay = ThreadLocalRandom.current().nextLong(minDay, maxDay);
        LocalDate randomDate = LocalDate.ofEpochDay(randomDay);
        return randomDate.atStartOfDay().format(dtf);
    }

    public String generatePassportNumber() {
        int number = random.nextInt(900000) + 100000; // Generate a 6-digit number

        return String.format("%06d", number);
    }

    public String generatePassportSerie() {
        int series = random.nextInt(9000) + 1000; // Generate a 4-digit series

        return String.format("%04d", series);
    }

    public String generateIpAddress() {
        // First and last octets are 1-254; the middle two are 0-254.
        return random.nextInt(254) + 1 + "." + random.nextInt(255) + "." + random.nextInt(255) + "." + (random.nextInt(254) + 1);
    }

    public String generateRussianPhone() {
        // Yields 11 digits that always begin with 7.
        return "7" + randomNumberString(10);
    }

    public String generateCreditCard() {
        // The leading digit is 1-9, so the 16-digit result never starts with zero;
        // generatePostCode does the same for 6 digits.
        return (random.nextInt(9) + 1) + randomNumberString(15);
    }

    public String generatePostCode() {
        return (random.nextInt(9) + 1) + randomNumberString(5);
    }

    public String generateInn() {
        String s = "";
        Integer check = 0;
        int[] weight = new int[]{2, 4, 10, 3, 5, 9, 4, 6, 8};
        for (int i = 0; i < 9; i++) {
            int v = random.nextInt(10);
            s += v;
            check += weight[i] * v;
        }
        // Ten-digit form: the weighted sum mod 11, then mod 10, so a remainder of 10 becomes 0,
        // e.g. sum 98 gives 98 % 11 = 10 and check digit 0.
        s += (check % 11) % 10;
        return s;
    }

    public String generateInnFl() {
        String s = "";
        Integer check = 0;
        Integer check2 = 0;
        int[] weight = new int[]{7, 2, 4, 10, 3, 5, 9, 4, 6, 8};
        int[] weight2 = new int[]{3, 7, 2, 4, 10, 3, 5, 9, 4, 6, 8};
        for (int i = 0; i < 10; i++) {
            int v = random.nextInt(10);
            s += v;
            check += weight[i] * v;
            check2 += weight2[i] * v;
        }
        check = (check % 11) % 10;
        s += check;
        // The second check digit weighs the ten random digits with the first ten entries of
        // weight2 and the first check digit with the eleventh entry, 8, giving a twelve-digit
        // result.
        check2 += (check * 8);
        check2 = (check2 % 11) % 10;
        s += check2;
        return s;
    }
}
