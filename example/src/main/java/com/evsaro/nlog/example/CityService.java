package com.evsaro.nlog.example;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Looks cities up through the MyBatis mapper.
 */
@Service
public class CityService {

    @Autowired
    private CityMapper cityMapper;

    public String name(int id) {
        return cityMapper.findName(id);
    }
}
