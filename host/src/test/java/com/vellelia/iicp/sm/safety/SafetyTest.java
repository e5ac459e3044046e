/*
 * Runs the safety services through the `sm` helper of `SafetyTestBase` and one direct post,
 * reading the answered document's tables back as JSON. One grade form's detail rows are tallied
 * into head type counts and a total score, and copied to statistics rows. A child clause form
 * copies its selected rows into its parent's grid. A person's money of the current month is looked
 * up, and danger-work detail rows are summed per class group.
 */
package com.vellelia.iicp.sm.safety;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class SafetyTest extends SafetyTestBase {
	@Test
	void gradeCountsClauseTypesAndTakesClausesChosenInTheChildForm() throws Throwable {
		// Two detail rows with ClauseType 1 and 3 and scores 2 and 3.5, so the head should show
		// TypeA 1, TypeB 0, TypeC 1 and Tltal 5.5.
		Answer a = sm("SafetysetSafetyGrade", form("SafetyGrade", 0, """
				{"SafetyGradeDetail":[{"Team":71,"ConfirmPeople":72,"YearMonth":"202612","Expalin":"8","ClauseType":1,"Score":2},
				 {"Team":71,"ConfirmPeople":73,"YearMonth":"202612","Expalin":"16","ClauseType":3,"Score":3.5}]}"""));
		assertEquals(1, a.result(), a.body());
		JSONObject head = rows(a, "SafetyGradeHead").getJSONObject(0);
		assertEquals("1,0,1", head.getIntValue("TypeA") + "," + head.getIntValue("TypeB") + "," + head.getIntValue("TypeC"));
		// `compareTo` is used rather than `equals`, so 5.5 and 5.50 both pass whatever scale the
		// total comes back with.
		assertEquals(0, new BigDecimal("5.5").compareTo(head.getBigDecimal("Tltal")));
		JSONArray stat = rows(a, "StatisticsDtl");
		assertEquals(2, stat.size());
		// The second statistics row takes the second detail's ConfirmPeople 73 as DutyPerson, and
		// its ClauseType 3 shows up as TypeC 1.
		assertEquals(73L, stat.getJSONObject(1).getLongValue("DutyPerson"));
		assertEquals(1, stat.getJSONObject(1).getIntValue("TypeC"));

		// Only the row with SelectField 1 should be copied; its ClauseType 2 is expected to come
		// back as the letter "B" in ClauseTypeD.
		JSONObject body = call(form("ScoreClause", 0, """
				{"ScoreClauseDetail":[{"SelectField":1,"ClauseType":2,"SFWZ":"w1","Score":4},{"SelectField":0,"ClauseType":1,"SFWZ":"w2","Score":9}]}"""));
		// The child form carries its parent under "parent", and the changed parent is read from
		// the answer's "parent" key rather than through `rows`, which reads "document".
		body.put("parent", form("SafetyGrade", 0, null));
		a = post("/yigo/service/SMSafetychooseCityScoreDate", body);
		JSONArray chosen = a.json().getJSONObject("parent").getJSONObject("tables").getJSONArray("SafetyGradeDetail");
		assertEquals(1, chosen.size(), a.body());
		assertEquals("B", chosen.getJSONObject(0).getString("ClauseTypeD"));
		assertEquals("w1", chosen.getJSONObject(0).getString("SFWZ"));
	}

	@Test
	void groupMoneyOfTheMonthAndGroupTotalsLeavingLeadersTheirOwn() throws Throwable {
		// The month is taken from today's date as yyyyMM, so the row falls in whatever month the
		// service treats as current.
		int month = Integer.parseInt(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMM")));
		update("INSERT INTO Safe_DangerWorkDaysDetail(OID,SOID,Name,Month,EndMoney) VALUES (18002001,18002000,18002002,?,1234.5)", month);
		// The result goes through `toString` into a BigDecimal, so the comparison holds whatever
		// numeric type the service returns; a name with no row answers 0.
		assertEquals(0, new BigDecimal("1234.5").compareTo(new BigDecimal(sm("SafetyqureyMoney", form("Safe_DangerWorkDays", 0, null), "18002002").result().toString())));
		assertEquals(0, ((Number) sm("SafetyqureyMoney", form("Safe_DangerWorkDays", 0, null), "18002003").result()).intValue());

		// group 81 has no SFBZ row: its first row gets the totals; group 82's SFBZ row gets them; post 1 is a leader (seed)
		Answer a = sm("SafetysumClassGroup", form("Safe_DangerWorkDays", 0, """
				{"Safe_DangerWorkDaysDetail":[
				 {"ClassGroup":81,"Post":0,"SFBZ":0,"Person":3,"Person2":1,"Person3":1,"Person4":100,"EndMoney":10},
				 {"ClassGroup":81,"Post":0,"SFBZ":0,"Person":4,"Person2":2,"Person3":1,"Person4":200,"EndMoney":20},
				 {"ClassGroup":0,"Post":1,"SFBZ":0,"Person":9,"Person2":9,"Person3":9,"Person4":900,"EndMoney":90},
				 {"ClassGroup":82,"Post":0,"SFBZ":0,"Person":6,"Person2":0,"Person3":0,"Person4":60,"EndMoney":6},
				 {"ClassGroup":82,"Post":0,"SFBZ":1,"Person":5,"Person2":0,"Person3":0,"Person4":50,"EndMoney":5}]}"""));
		JSONArray d = rows(a, "Safe_DangerWorkDaysDetail");
		StringBuilder got = new StringBuilder();
		// Each detail row prints as ClassGroupNum1/EndClassGroup. Group 81 has no SFBZ row, so its
		// first row gets Person 3+4=7 and EndMoney 10+20=30. The leader row with Post 1 keeps its
		// own 9/90. Group 82's SFBZ row gets 6+5=11 both times, and the rows that receive no
		// totals show 0/0.
		for (int i = 0; i < d.size(); i++) got.append(d.getJSONObject(i).getIntValue("ClassGroupNum1")).append('/').append(d.getJSONObject(i).getIntValue("EndClassGroup")).append(' ');
		assertEquals("7/30 0/0 9/90 0/0 11/11 ", got.toString(), a.body());
	}
}
