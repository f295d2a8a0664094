package com.evsaro.nlog.example;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

/**
 * MyBatis mapper of the city table.
 */
@Mapper
public interface CityMapper {

    @Select("select name from city where id = #{id}")
    String findName(int id);
}
